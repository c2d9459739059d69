/*
 * Declares the REST-exposed issue field that holds several build values, reusing the
 * database-backed multi-value field logic with BuildBundleElement as its element class.
 */
package jetbrains.charisma.customfields.complex.build

import jetbrains.charisma.customfields.common.DatabaseMultiValueIssueCustomField
import jetbrains.charisma.customfields.complex.common.BundleIssueCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.api.rest.RestPublic

@RestPublic
class MultiBuildIssueCustomField(issue: Issue? = null, pcf: ProjectCustomField? = null) :
        DatabaseMultiValueIssueCustomField<BuildBundleElement>(issue, pcf),
        BundleIssueCustomField<BuildBundleElement> {

    /**
     * Gives the inherited multi-value logic the class of the elements it handles.
     */
    override val valueClass: Class<BuildBundleElement>
        get() = BuildBundleElement::class.java

}
