package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.CustomField

/**
 * Unbound reference to the ordinal member, applied later to a given CustomField.
 */
val OrdinalProperty = CustomField::ordinal
