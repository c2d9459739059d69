/*
 * Defines a single-value issue custom field whose values are OwnedBundleElement, joining
 * database-backed single-value storage with bundle lookup. The optional issue and project field
 * arguments pass straight to the database base class.
 */
package jetbrains.charisma.customfields.complex.ownedField

import jetbrains.charisma.customfields.common.DatabaseSingleValueIssueCustomField
import jetbrains.charisma.customfields.complex.common.BundleIssueCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity

@RestPublic
open class SingleOwnedIssueCustomField(issue: Issue? = null, pcf: ProjectCustomField? = null)
    : DatabaseSingleValueIssueCustomField<OwnedBundleElement>(issue, pcf), BundleIssueCustomField<OwnedBundleElement> {
    /**
     * Exposes the value type as a Java class, matching the type argument given to both supertypes.
     */
    override val valueClass get() = OwnedBundleElement::class.java

    /**
     * Both supertypes declare findDatabaseEntity and tryGetIdentifier, so Kotlin requires explicit
     * overrides; each one picks the BundleIssueCustomField version over the database field base.
     */
    override fun findDatabaseEntity(value: DatabaseEntity): OwnedBundleElement? {
        return super<BundleIssueCustomField>.findDatabaseEntity(value);
    }

    /**
     * Unlike findDatabaseEntity, this result is non-nullable, so callers always receive a String.
     */
    override fun tryGetIdentifier(value: DatabaseEntity): String {
        return super<BundleIssueCustomField>.tryGetIdentifier(value);
    }
}
