/*
 * Holds a reference to CustomField's fieldDefaults property as a value.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.CustomField

val FieldDefaultsProperty = CustomField::fieldDefaults
