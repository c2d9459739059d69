/*
 * Gives issue custom fields a lookup that resolves a value entity for the field's issue through
 * doFind, typed by valueClass.
 */
package jetbrains.charisma.customfields.common

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.resource.XodusEntityFinder

interface EntityIssueCustomField<ValueType : DatabaseEntity> : XodusEntityFinder<Issue, ValueType> {
    val issue: Issue?

    @get:JsonIgnore
    val valueClass: Class<ValueType>

    fun findDatabaseEntity(value: DatabaseEntity): ValueType? {
        // The issue must be non-null, or this throws; the result is null when no entity is found.
        return doFind(issue!!, value, valueClass)
    }

    fun tryGetIdentifier(value: DatabaseEntity): String {
        return "id"
    }
}
