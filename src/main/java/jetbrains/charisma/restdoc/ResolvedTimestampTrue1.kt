/*
 * Parameterless predicate returning true whenever it is invoked, with no inputs.
 */
package jetbrains.charisma.restdoc

val ResolvedTimestampTrue1: () -> Boolean = { true }
