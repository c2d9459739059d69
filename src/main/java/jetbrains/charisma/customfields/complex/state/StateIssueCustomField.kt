/*
 * Issue-level value of a state field, holding at most one StateBundleElement. Its values are
 * checked against StateBundleElement, and entity lookup and identifier resolution both use the
 * bundle interface.
 */
package jetbrains.charisma.customfields.complex.state

import jetbrains.charisma.customfields.common.DatabaseSingleValueIssueCustomField
import jetbrains.charisma.customfields.complex.common.BundleIssueCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity

@RestPublic
open class StateIssueCustomField constructor(
        issue: Issue? = null,
        pcf: ProjectCustomField? = null
) : DatabaseSingleValueIssueCustomField<StateBundleElement>(issue, pcf), BundleIssueCustomField<StateBundleElement> {

    /**
     * Tells the single-value base class which resource type a stored value must have.
     */
    override val valueClass: Class<StateBundleElement> get() {
        return StateBundleElement::class.java
    }

    override fun findDatabaseEntity(value: DatabaseEntity): StateBundleElement? {
        // Uses the bundle interface's lookup rather than the one from the single-value base class.
        return super<BundleIssueCustomField>.findDatabaseEntity(value)
    }

    override fun tryGetIdentifier(value: DatabaseEntity): String {
        return super<BundleIssueCustomField>.tryGetIdentifier(value)
    }
}
