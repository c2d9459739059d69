/*
 * Carries an issue export request body: either an explicit issue list, or a query with an optional
 * folder and unresolved-only flag. canAccess always returns true, so no caller is refused by this
 * entity's own access check.
 */
package jetbrains.charisma.persistent.export

import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.IssueFolder
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.util.SingletonEntity

@RestInternal
open class IssuesExportRequest : SingletonEntity() {
    var folder: IssueFolder? by nullableDelegate()
    var query: String? by string()
    var unresolvedOnly: Boolean by boolean()
    var issues: List<Issue>? by nullableDelegate()

    override fun canAccess(): Boolean {
        return true
    }
}
