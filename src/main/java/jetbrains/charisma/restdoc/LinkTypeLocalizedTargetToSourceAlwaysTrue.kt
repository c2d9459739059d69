/*
 * Takes no arguments and returns true on each call, with no side effects.
 */
package jetbrains.charisma.restdoc

internal val LinkTypeLocalizedTargetToSourceAlwaysTrue : () -> Boolean = { true }
