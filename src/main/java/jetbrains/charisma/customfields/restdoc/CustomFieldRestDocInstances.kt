/*
 * Holds an unbound reference to the instances property of CustomField.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.CustomField

internal val CustomFieldRestDocInstances = CustomField::instances
