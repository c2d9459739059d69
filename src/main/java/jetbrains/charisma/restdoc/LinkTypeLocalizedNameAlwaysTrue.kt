/*
 * Parameterless lambda with a constant result: each call returns true.
 */
package jetbrains.charisma.restdoc

internal val LinkTypeLocalizedNameAlwaysTrue : () -> Boolean = { true }
