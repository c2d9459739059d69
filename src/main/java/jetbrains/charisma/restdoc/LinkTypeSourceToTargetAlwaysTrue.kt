/*
 * A no-argument lambda returning the constant true on every single invocation.
 */
package jetbrains.charisma.restdoc

internal val LinkTypeSourceToTargetAlwaysTrue : () -> Boolean = { true }
