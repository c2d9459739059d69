/*
 * Holds an unbound reference to the fieldType property of CustomField.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.CustomField

internal val CustomFieldRestDocFieldType = CustomField::fieldType
