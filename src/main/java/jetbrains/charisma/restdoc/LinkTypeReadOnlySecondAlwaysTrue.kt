/*
 * Identical in behaviour to LinkTypeReadOnlyFirstAlwaysTrue, yet a separate value: each call
 * returns true.
 */
package jetbrains.charisma.restdoc

internal val LinkTypeReadOnlySecondAlwaysTrue : () -> Boolean = { true }
