/*
 * Exposes an issue's single-value version custom field over REST, with values typed as
 * VersionBundleElement. Entity lookup and identifier extraction go to BundleIssueCustomField's
 * implementations rather than the database base class, which settles the clash between the two
 * inherited definitions.
 */
package jetbrains.charisma.customfields.complex.version

import jetbrains.charisma.customfields.common.DatabaseSingleValueIssueCustomField
import jetbrains.charisma.customfields.complex.common.BundleIssueCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity

@RestPublic
open class SingleVersionIssueCustomField : DatabaseSingleValueIssueCustomField<VersionBundleElement>, BundleIssueCustomField<VersionBundleElement> {

    /**
     * Both arguments default to null, so the class can also be created with no arguments.
     */
    constructor(
            issue: Issue? = null,
            pcf: ProjectCustomField? = null) : super(issue, pcf)

    override val valueClass get() = VersionBundleElement::class.java

    override fun findDatabaseEntity(value: DatabaseEntity): VersionBundleElement? {
        return super<BundleIssueCustomField>.findDatabaseEntity(value)
    }

    override fun tryGetIdentifier(value: DatabaseEntity) = super<BundleIssueCustomField>.tryGetIdentifier(value)
}
