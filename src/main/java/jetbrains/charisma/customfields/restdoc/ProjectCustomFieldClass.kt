/*
 * Holds a private parameterless lambda that returns the Kotlin class reference of
 * ProjectCustomField.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.ProjectCustomField

private val ProjectCustomFieldClass = { -> ProjectCustomField::class }
