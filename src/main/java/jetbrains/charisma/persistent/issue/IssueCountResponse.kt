/*
 * Holds an issue count together with the query, folder and unresolved-only flag it was counted
 * for, exposed under the fixed id "count".
 */
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.persistent.IssueFolder
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.nullableDelegate

open class IssueCountResponse : DelegateProvider<IssueCountResponse>() {
    override val id = "count"

    var query by nullableDelegate<String>()
    var folder by nullableDelegate<IssueFolder>()
    var unresolvedOnly by nullableDelegate<Boolean>()
    var count by nullableDelegate<Long>()

    /**
     * Returns true, so access is granted to every caller.
     */
    override fun canAccess(): Boolean = true
}
