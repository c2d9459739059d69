/*
 * Replaces one bundle element with another in the issues of a project, and finds the bundles and
 * named elements that a prototype uses across projects. replaceFieldValueInIssues works in batches
 * through RefactoringUtil.doUnit. Each batch reloads up to count issues whose link still points at
 * from and rewrites each one according to visibility and multiplicity. getFields builds on
 * getBundles.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.exodus.query.LinkEqual
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.refactoring.RefactoringUtil
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.take
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.getDBName

fun replaceFieldValueInIssues(projectField: XdProjectCustomField, from: XdField, to: XdField?) {
    val prototype = projectField.prototype
    // Fails fast for prototypes whose type is not a bundle type
    val type = prototype.type as BundleCustomFieldType<*, *>
    val isMultiValued = prototype.isMultiValue

    // Each unit handles up to count issues that still hold the replaced value
    RefactoringUtil.doUnit("%d issues processed", { count: Int ->
        var amount = 0
        // The query matches the raw link stored under the prototype id, so an issue is found only
        // while that link still points at from.
        val issues = projectField.project.issues
                .query(LinkEqual(projectField.prototype.id, from.entity))
                .take(count)
                .toList()
        for (issue in issues) {
            amount++
            if (!projectField.isVisibleInIssue(issue)) {
                prototype.setValue(issue, null)
            } else if (isMultiValued) {
                // Example: values [A, B] with from A and to B give [B]; with to C they give [B,
                // C]; with to null they give [B]. The contains check keeps to from being stored
                // twice.
                val values = (prototype.getValues(issue) - from).toMutableList()
                if (to != null && !values.contains(to)) {
                    values.add(to)
                }

                prototype.setValues(issue, values)
            } else {
                prototype.setValue(issue, to)
            }
        }
        // The number of issues touched in this batch is the value handed back to doUnit.
        amount
    }, "")
}

/**
 * Collects, without repeats, the bundles reached by this prototype's project fields in the given
 * projects. mapDistinct follows the link stored under the database name of
 * XdBundleProjectCustomField.bundle.
 */
fun XdCustomFieldPrototype.getBundles(projects: XdQuery<XdProject>): XdQuery<XdFieldBundle<*>> =
        projects
                .flatMapDistinct(XdProject::fields)
                .query(XdProjectCustomField::prototype eq this)
                .mapDistinct(XdBundleProjectCustomField::bundle.getDBName(), XdFieldBundle)

/**
 * The result can hold several elements when more than one of those bundles has an element named
 * fieldName.
 */
fun XdCustomFieldPrototype.getFields(project: XdQuery<XdProject>, fieldName: String): XdQuery<XdField> =
        getBundles(project).flatMapDistinct(XdFieldBundle<*>::children).query(XdField::name eq fieldName)
