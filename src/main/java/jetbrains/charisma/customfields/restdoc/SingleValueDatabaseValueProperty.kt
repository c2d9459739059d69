/*
 * Holds a star-projected property reference to the value member of
 * DatabaseSingleValueIssueCustomField.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.common.DatabaseSingleValueIssueCustomField

internal val SingleValueDatabaseValueProperty = DatabaseSingleValueIssueCustomField<*>::value
