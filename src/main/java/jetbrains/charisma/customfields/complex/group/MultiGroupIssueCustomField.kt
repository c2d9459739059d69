/*
 * Exposes through REST an issue custom field holding several user groups. Storage behaviour comes
 * from DatabaseMultiValueIssueCustomField, while the value class, entity lookup and identifier
 * come from GroupIssueCustomField. Both constructor arguments default to null.
 */
package jetbrains.charisma.customfields.complex.group

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.charisma.customfields.common.DatabaseMultiValueIssueCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity

@RestPublic
open class MultiGroupIssueCustomField constructor(issue: Issue? = null, pcf: ProjectCustomField? = null) :
        DatabaseMultiValueIssueCustomField<UserGroup>(issue, pcf), GroupIssueCustomField {
    /**
     * JsonIgnore keeps the value class out of JSON output. The super<GroupIssueCustomField>
     * qualifier in each override selects the group interface's implementation over the other
     * supertype's.
     */
    @get:JsonIgnore
    override val valueClass: Class<UserGroup> get() {
        return super<GroupIssueCustomField>.valueClass
    }

    override fun findDatabaseEntity(value: DatabaseEntity): UserGroup? {
        return super<GroupIssueCustomField>.findDatabaseEntity(value)
    }

    override fun tryGetIdentifier(value: DatabaseEntity): String {
        return super<GroupIssueCustomField>.tryGetIdentifier(value)
    }
}
