/*
 * Holds a no-argument predicate that returns true on every call.
 */
package jetbrains.charisma.restdoc

internal val issueCommentAlwaysTrue1: () -> Boolean = { true }
