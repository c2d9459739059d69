/*
 * Wraps a list of per-query issue counts in a response that anyone can access.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.nullableDelegate

class MultiCountResponse : DelegateProvider<MultiCountResponse>() {
    override val id: String
        get() = "count"

    override fun canAccess() = true
    var counts by nullableDelegate<List<IssueCountResponse>>()
}
