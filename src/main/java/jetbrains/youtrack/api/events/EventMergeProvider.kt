package jetbrains.youtrack.api.events

/**
 * Merges the events sent to live-update subscribers.
 */
interface EventMergeProvider
