/*
 * A no-argument lambda whose every invocation yields true, whatever the call order.
 */
package jetbrains.charisma.restdoc

internal val LinkTypeDirectedAlwaysTrue : () -> Boolean = { true }
