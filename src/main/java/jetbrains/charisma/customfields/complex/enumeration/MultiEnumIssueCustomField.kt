/*
 * Binds the generic database-backed multi-value issue field to enum bundle elements, so one issue
 * field holds several enum values. valueClass tells the base which element class those values
 * have.
 */
package jetbrains.charisma.customfields.complex.enumeration

import jetbrains.charisma.customfields.common.DatabaseMultiValueIssueCustomField
import jetbrains.charisma.customfields.complex.common.BundleIssueCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.api.rest.RestPublic

@RestPublic
open class MultiEnumIssueCustomField(issue: Issue? = null, pcf: ProjectCustomField? = null)
    : DatabaseMultiValueIssueCustomField<EnumBundleElement>(issue, pcf), BundleIssueCustomField<EnumBundleElement> {

    override val valueClass: Class<EnumBundleElement>
        get() = EnumBundleElement::class.java
}
