/*
 * A Spring component that gathers every MentionsIssuesProvider and answers mention queries across
 * all of them at once.
 */
package jetbrains.charisma.parser

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.filter.IssueMentionsProvider
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.union
import org.springframework.stereotype.Component

@Component("mentionsProvider")
class MentionsIssuesProviderContainer(providers: List<MentionsIssuesProvider<*>>) {

    // Issue mentions provider goes first
    val sortedProviders: List<MentionsIssuesProvider<*>> = providers.sortedBy { if (it is IssueMentionsProvider) 0 else 1 }

    /**
     * Starts from an empty issue query and unions each provider's result, so an empty provider
     * list yields no issues.
     */
    fun getIssues(user: XdUser): XdQuery<XdIssue> =
            sortedProviders.fold(XdIssue.emptyQuery()) { acc, provider ->
                acc.union(provider.getIssues(user))
            }


    /**
     * Stops at the first provider that returns true, and returns false when there are no
     * providers.
     */
    fun isMentioned(issue: XdIssue, user: XdUser) = sortedProviders.any { it.isMentioned(issue, user) }
}
