/*
 * Holds an unbound reference to the name property of CustomField.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.CustomField

internal val CustomFieldRestDocName = CustomField::name
