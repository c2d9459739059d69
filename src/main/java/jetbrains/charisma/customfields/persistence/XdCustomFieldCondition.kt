/*
 * Tracks and enforces a project custom field's visibility condition, clearing the field's value in
 * issues where it is hidden. Subclasses supply the visibility rules and the reset test.
 * beforeFlush keeps the conditionApplied flag current. applyCondition clears the values in batches
 * and then sets the flag.
 */
package jetbrains.charisma.customfields.persistence

import jetbrains.charisma.customfields.complex.state.recalculateResolvedDate
import jetbrains.charisma.customfields.complex.state.singleStateFieldType
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.refactoring.RefactoringUtil
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.take
import kotlinx.dnq.query.toList
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdParent

abstract class XdCustomFieldCondition(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdCustomFieldCondition>("CustomFieldCondition", LegacyStoreContainer)

    var parent: XdProjectCustomField by xdParent(XdProjectCustomField::condition)

    override fun beforeFlush() {
        /**
         * A project with no issues has nothing to clear, so its condition counts as already
         * applied.
         */
        if (parent.project.issues.isEmpty) {
            conditionApplied = true
        } else if (conditionApplied && shouldResetConditionApplied()) {
            conditionApplied = false
        }
    }

    var conditionApplied by xdBooleanProp()

    abstract fun isVisibleInIssue(issue: XdIssue): Boolean

    abstract fun becomesVisibleInIssue(issue: XdIssue): Boolean

    abstract fun becomesInvisibleInIssue(issue: XdIssue): Boolean

    abstract fun assertIsVisibleInIssue(issue: XdIssue)

    abstract fun shouldResetConditionApplied(): Boolean

    abstract fun filterInvisible(issues: XdQuery<XdIssue>): XdQuery<XdIssue>

    // Clears the field value in issues where the field is not visible, processing them in batches
    fun applyCondition() {
        val field = parent.prototype
        RefactoringUtil.doUnit("process %d issues",
            {
                // Each batch re-runs the filtered query and takes at most `it` issues, and the
                // lambda returns how many it processed.
                val issues = filterInvisible(parent.issuesWithValues).take(it).toList()
                for (issue in issues) {
                    field.setValue(issue, null)
                }
                issues.size
            },
            "Recalculate conditional field ${field.name} in project ${parent.project.name}"
        )
        // For a single state field, the project's resolved dates are recalculated once all batches
        // finish.
        if (field.typeName == singleStateFieldType.typeName) {
            recalculateResolvedDate(parent.project)
        }
        conditionApplied = true
    }
}
