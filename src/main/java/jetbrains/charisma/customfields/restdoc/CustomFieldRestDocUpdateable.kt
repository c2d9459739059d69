/*
 * Holds an unbound reference to the isUpdateable property of CustomField.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.CustomField

internal val CustomFieldRestDocUpdateable = CustomField::isUpdateable
