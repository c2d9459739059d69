package jetbrains.youtrack.api.textindex

/**
 * The issues whose texts are like a given issue's.
 */
interface FindSimilarIssuesIterable
