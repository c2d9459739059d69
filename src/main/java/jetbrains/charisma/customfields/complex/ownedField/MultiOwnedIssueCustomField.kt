/*
 * Binds the multi-value database field to owned bundle elements. The issue and the project field
 * default to null, so an instance can also be made without them.
 */
package jetbrains.charisma.customfields.complex.ownedField

import jetbrains.charisma.customfields.common.DatabaseMultiValueIssueCustomField
import jetbrains.charisma.customfields.complex.common.BundleIssueCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.api.rest.RestPublic

/**
 * An issue's field holding several owned values.
 */
@RestPublic
open class MultiOwnedIssueCustomField(issue: Issue? = null, pcf: ProjectCustomField? = null)
    : DatabaseMultiValueIssueCustomField<OwnedBundleElement>(issue, pcf), BundleIssueCustomField<OwnedBundleElement> {

    override val valueClass: Class<OwnedBundleElement>
        get() = OwnedBundleElement::class.java
}
