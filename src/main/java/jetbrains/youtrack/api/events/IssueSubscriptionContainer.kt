package jetbrains.youtrack.api.events

/**
 * Holds the subscriptions to issue changes.
 */
interface IssueSubscriptionContainer
