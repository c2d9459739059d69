/*
 * Holds an unbound reference to the hasRunningJob property of CustomField.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.CustomField

internal val CustomFieldRestDocHasRunningJob = CustomField::hasRunningJob
