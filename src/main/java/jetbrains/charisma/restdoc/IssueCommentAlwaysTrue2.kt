/*
 * Defines a predicate lambda that takes nothing and always yields true.
 */
package jetbrains.charisma.restdoc

internal val issueCommentAlwaysTrue2: () -> Boolean = { true }
