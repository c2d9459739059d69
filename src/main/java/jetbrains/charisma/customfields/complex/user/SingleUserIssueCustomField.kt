/*
 * Holds one user as the value of an issue custom field, using the database single-value base class
 * for storage. Identifier lookup and entity resolution go to the user-field interface instead of
 * that base class.
 */
package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.common.DatabaseSingleValueIssueCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity

@RestPublic
class SingleUserIssueCustomField(
    issue: Issue? = null,
    pcf: ProjectCustomField? = null
) : DatabaseSingleValueIssueCustomField<User>(issue, pcf), UserIssueCustomField {
    /**
     * Both supertypes supply this method, so Kotlin requires an explicit override. The
     * super<UserIssueCustomField> call picks the interface's version, and findDatabaseEntity below
     * does the same.
     */
    override fun tryGetIdentifier(value: DatabaseEntity): String = super<UserIssueCustomField>.tryGetIdentifier(value)

    override val valueClass: Class<User> get() = User::class.java
    override fun findDatabaseEntity(value: DatabaseEntity): User? = super<UserIssueCustomField>.findDatabaseEntity(value)
}
