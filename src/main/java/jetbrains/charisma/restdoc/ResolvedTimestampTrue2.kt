/*
 * Another parameterless predicate that returns true on every invocation, like
 * ResolvedTimestampTrue1.
 */
package jetbrains.charisma.restdoc

val ResolvedTimestampTrue2: () -> Boolean = { true }
