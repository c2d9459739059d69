package jetbrains.youtrack.api.textindex

/**
 * The entities a full-text query matches.
 */
interface HitsEntityIterable
