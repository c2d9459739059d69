/*
 * Binds the generic reactions resource factory to issue comments as one shared instance.
 */
package jetbrains.charisma.persistent

object CommentReactionsResourceFactory : ReactionsResourceFactory<IssueComment>()
