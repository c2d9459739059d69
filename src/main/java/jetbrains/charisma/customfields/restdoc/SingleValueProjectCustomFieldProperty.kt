/*
 * Holds a star-projected reference to the projectCustomField property of
 * DatabaseSingleValueIssueCustomField.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.common.DatabaseSingleValueIssueCustomField

internal val SingleValueProjectCustomFieldProperty = DatabaseSingleValueIssueCustomField<*>::projectCustomField
