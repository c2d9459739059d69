/*
 * Declares a check of an issue's required fields when its draft is reported.
 */
package jetbrains.charisma.persistence.customfields

import jetbrains.youtrack.core.persistent.issue.XdIssue

interface RequiredFieldsChecker {
    fun checkRequiredFieldsOnDraftReported(issue: XdIssue)

}
