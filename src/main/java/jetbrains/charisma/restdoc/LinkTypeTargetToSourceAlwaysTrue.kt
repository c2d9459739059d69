/*
 * Parameterless lambda whose result never varies: it returns true each call.
 */
package jetbrains.charisma.restdoc

internal val LinkTypeTargetToSourceAlwaysTrue : () -> Boolean = { true }
