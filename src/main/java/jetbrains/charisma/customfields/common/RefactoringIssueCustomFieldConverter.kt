/*
 * Base for converters that move custom-field values from one prototype to a field of another
 * prototype. moveRefs walks the issues from getIssues in batches and looks up the target project
 * field in each issue's own project. It converts an issue only when that field exists and is
 * visible in it. Subclasses may narrow getIssues or replace convertIssue.
 */
package jetbrains.charisma.customfields.common

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.plugin.converter.CustomFieldConverter
import jetbrains.charisma.main.isEmpty
import jetbrains.youtrack.api.application.ruleEngine
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.refactoring.processInBatches
import kotlinx.dnq.query.XdQuery

abstract class RefactoringIssueCustomFieldConverter : CustomFieldConverter() {
    protected fun moveRefs(fromPrototype: XdAbstractCustomFieldPrototype, toPrototype: XdCustomFieldPrototype) {
        try {
            // While issues are rewritten, the rule engine ignores this thread. The finally block
            // restores it even if a batch throws.
            ruleEngine.addIgnoreThread()
            getIssues(fromPrototype)
                    .processInBatches("%d issues processed") {
                        // Issues in projects without the target field get no conversion.
                        val toProjectField = toPrototype.getProjectCustomField(it.project)
                        if (toProjectField != null && toProjectField.isVisibleInIssue(it)) {
                            convertIssue(it, fromPrototype, toProjectField)
                        }
                    }
        } finally {
            ruleEngine.removeIgnoreThread()
        }
    }

    /**
     * By default every issue is scanned and the prototype argument is ignored.
     */
    protected open fun getIssues(prototype: XdAbstractCustomFieldPrototype): XdQuery<XdIssue> = XdIssue.all()

    protected open fun convertIssue(issue: XdIssue, fromPrototype: XdAbstractCustomFieldPrototype,
                                    toProjectField: XdProjectCustomField) {
        val oldValues = fromPrototype.getValues(issue)
        // Issues with no old value are left untouched, so the target keeps its current values.
        if (oldValues.isEmpty()) return

        toProjectField.prototype.setValues(issue, getNewValues(oldValues, toProjectField))
    }
}
