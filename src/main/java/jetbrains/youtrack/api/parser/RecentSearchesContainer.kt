package jetbrains.youtrack.api.parser

/**
 * Keeps the searches that users ran lately.
 */
interface RecentSearchesContainer
