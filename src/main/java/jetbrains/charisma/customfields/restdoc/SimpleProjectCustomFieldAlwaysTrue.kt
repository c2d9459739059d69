/*
 * Holds a private parameterless lambda that returns true on every call.
 */
package jetbrains.charisma.customfields.restdoc

private val SimpleProjectCustomFieldAlwaysTrue = { -> true }
