/*
 * Parameterless predicate that returns true on every call, ignoring all state.
 */
package jetbrains.charisma.restdoc

val IssueNumberTrue1: () -> Boolean = { true }
