/*
 * Exposes a single enum-valued issue custom field over REST, holding one EnumBundleElement for an
 * issue and project field. Both parameters default to null.
 */
package jetbrains.charisma.customfields.complex.enumeration

import jetbrains.charisma.customfields.common.DatabaseSingleValueIssueCustomField
import jetbrains.charisma.customfields.complex.common.BundleIssueCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity

@RestPublic
open class SingleEnumIssueCustomField(issue: Issue? = null, pcf: ProjectCustomField? = null) : DatabaseSingleValueIssueCustomField<EnumBundleElement>(issue, pcf), BundleIssueCustomField<EnumBundleElement> {
    override val valueClass: Class<EnumBundleElement>
        get() =  EnumBundleElement::class.java

    /**
     * These two overrides take the BundleIssueCustomField implementations in place of any from the
     * database superclass.
     */
    override fun tryGetIdentifier(value: DatabaseEntity) = super<BundleIssueCustomField>.tryGetIdentifier(value)

    override fun findDatabaseEntity(value: DatabaseEntity) = super<BundleIssueCustomField>.findDatabaseEntity(value)
}
