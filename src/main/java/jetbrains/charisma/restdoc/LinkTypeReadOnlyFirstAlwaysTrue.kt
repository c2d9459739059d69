/*
 * Identical in behaviour to LinkTypeReadOnlySecondAlwaysTrue: every call returns true, with no
 * arguments.
 */
package jetbrains.charisma.restdoc

internal val LinkTypeReadOnlyFirstAlwaysTrue : () -> Boolean = { true }
