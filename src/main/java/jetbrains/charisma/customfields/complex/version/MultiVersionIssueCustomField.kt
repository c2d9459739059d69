/*
 * Issue custom field holding several version bundle elements, stored through the database
 * multi-value base class and published for REST. The issue and the project field both default to
 * null.
 */
package jetbrains.charisma.customfields.complex.version

import jetbrains.charisma.customfields.common.DatabaseMultiValueIssueCustomField
import jetbrains.charisma.customfields.complex.common.BundleIssueCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.api.rest.RestPublic

@RestPublic
open class MultiVersionIssueCustomField(issue: Issue? = null, pcf: ProjectCustomField? = null) :
        DatabaseMultiValueIssueCustomField<VersionBundleElement>(issue, pcf), BundleIssueCustomField<VersionBundleElement> {
    override val valueClass get() = VersionBundleElement::class.java
}
