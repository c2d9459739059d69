/*
 * Base for converting a multi-value field to a single-value one. unsafeConvert submits the work as
 * a silent job tied to the prototype and returns the prototype. The job converts default values
 * (left to subclasses), flushes, moves issue references, and only then changes the prototype's
 * type to the target.
 */
package jetbrains.charisma.customfields.complex.common.converter

import jetbrains.charisma.customfields.common.RefactoringIssueCustomFieldConverter
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldsUser
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.persistence.customfields.userActionJobContainer
import jetbrains.youtrack.api.executor.submitOrReplaceSilentJob
import jetbrains.exodus.query.LinkNotNull
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.query

abstract class MultiToSingleTypeConverter : RefactoringIssueCustomFieldConverter() {
    override fun unsafeConvert(prototype: XdCustomFieldPrototype): XdCustomFieldPrototype {
        // the conversion itself runs as a silent background job
        userActionJobContainer.submitOrReplaceSilentJob(XdCustomFieldsUser.get() as XdUser, "Convert type", prototype) {
            doConvert(prototype)
        }
        return prototype
    }

    private fun doConvert(prototype: XdCustomFieldPrototype) {
        convertDefaultValues(prototype)
        // Flushing persists the default-value changes before references are moved.
        flush()
        moveRefs(prototype, prototype)
        // The type change comes last, after all references have been moved.
        prototype.changeType(to)
    }

    /**
     * Issues affected are those whose link named by the prototype's id is not null.
     */
    override fun getIssues(prototype: XdAbstractCustomFieldPrototype): XdQuery<XdIssue> = query(XdIssue, LinkNotNull(prototype.id))

    /**
     * Keeps at most the first value: [A, B, C] becomes [A], and an empty list stays empty.
     */
    override fun getNewValues(values: Iterable<Any>, projectField: XdProjectCustomField) = values.take(1)

    /**
     * Subclasses adapt the prototype's defaults for a single-value type. This runs before the
     * flush and the reference move.
     */
    protected abstract fun convertDefaultValues(prototype: XdCustomFieldPrototype)
}
