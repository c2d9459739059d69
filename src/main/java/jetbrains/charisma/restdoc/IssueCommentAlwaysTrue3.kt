/*
 * Keeps a parameterless lambda whose only result is the constant true.
 */
package jetbrains.charisma.restdoc

internal val issueCommentAlwaysTrue3: () -> Boolean = { true }
