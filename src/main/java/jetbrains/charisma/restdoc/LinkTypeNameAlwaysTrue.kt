/*
 * A lambda without parameters that always evaluates to true when invoked.
 */
package jetbrains.charisma.restdoc

internal val LinkTypeNameAlwaysTrue : () -> Boolean = { true }
