/*
 * Wraps a description string in a lambda that returns it unchanged on every call.
 */
package jetbrains.charisma.restdoc

fun issueCommentIdDescription(commentIdDescription: String): () -> String = { commentIdDescription }
