/*
 * Represents a REST-visible issue field holding one UserGroup. Storage comes from
 * DatabaseSingleValueIssueCustomField, while value class, entity lookup and identifier extraction
 * come from GroupIssueCustomField, chosen explicitly through super<GroupIssueCustomField>
 * qualifiers.
 */
package jetbrains.charisma.customfields.complex.group

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.charisma.customfields.common.DatabaseSingleValueIssueCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity

@RestPublic
open class SingleGroupIssueCustomField(issue: Issue? = null, pcf: ProjectCustomField? = null) : DatabaseSingleValueIssueCustomField<UserGroup>(issue, pcf), GroupIssueCustomField {

    /**
     * Hidden from JSON output, since it is a Class object, not field data.
     */
    @get:JsonIgnore
    override val valueClass: Class<UserGroup>
        get() = super<GroupIssueCustomField>.valueClass

    override fun findDatabaseEntity(value: DatabaseEntity) = super<GroupIssueCustomField>.findDatabaseEntity(value)

    override fun tryGetIdentifier(value: DatabaseEntity) = super<GroupIssueCustomField>.tryGetIdentifier(value)
}
