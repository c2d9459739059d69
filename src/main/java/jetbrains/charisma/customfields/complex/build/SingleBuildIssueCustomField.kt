/*
 * Declares the REST-exposed issue field that holds one build value, reusing the database-backed
 * single-value field logic with BuildBundleElement as its value class.
 */
package jetbrains.charisma.customfields.complex.build

import jetbrains.charisma.customfields.common.DatabaseSingleValueIssueCustomField
import jetbrains.charisma.customfields.complex.common.BundleIssueCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.api.rest.RestPublic

@RestPublic
class SingleBuildIssueCustomField(issue: Issue? = null, pcf: ProjectCustomField? = null) :
        DatabaseSingleValueIssueCustomField<BuildBundleElement>(issue, pcf),
        BundleIssueCustomField<BuildBundleElement> {

    /**
     * Gives the inherited single-value logic the class of the value it handles.
     */
    override val valueClass: Class<BuildBundleElement>
        get() = BuildBundleElement::class.java

}
