/*
 * Holds an unbound reference to the localizedName property of CustomField.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.CustomField

internal val CustomFieldRestDocLocalizedName = CustomField::localizedName
