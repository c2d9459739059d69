/*
 * Parameterless lambda that returns true every time it is invoked.
 */
package jetbrains.charisma.restdoc

val IssueCommentUpdatedFlagOne : () -> Boolean = { true }
