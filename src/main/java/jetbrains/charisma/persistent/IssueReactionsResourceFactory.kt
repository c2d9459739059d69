/*
 * A singleton reactions resource factory for Issue that inherits all of its behavior.
 */
package jetbrains.charisma.persistent

object IssueReactionsResourceFactory : ReactionsResourceFactory<Issue>()
