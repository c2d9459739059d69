/*
 * Resolves wiki markup references to issues, users, attachments and VCS change links against the
 * persistent store, returning adapter objects for the wiki layer. Issue lookups need a logged-in
 * user with read access to the issue. Attachment and VCS lookups take an issue adapter that
 * getIssueById produced. Attachments are searched on the issue first, under attachment
 * permissions, and then on the current user's draft comment. Null arguments and unresolved
 * references yield null.
 */
package jetbrains.youtrack.markup.wiki

import java.util.Locale

import jetbrains.charisma.keyword.issue.issueIdCache
import jetbrains.charisma.main.isEmpty
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.service.issueListUrlProvider
import jetbrains.charisma.service.userFilterService
import jetbrains.charisma.wiki.WikiAppContextProvider
import jetbrains.charisma.wiki.WikiAttachmentAdapter
import jetbrains.charisma.wiki.WikiIssueAdapter
import jetbrains.exodus.entitystore.Entity
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.vcs.IssueVcsChangesLinksProvider
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull
import jetbrains.youtrack.persistent.XdDraftComment
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.attachments
import jetbrains.youtrack.persistent.security.issueAttachmentSecurityService
import jetbrains.youtrack.persistent.security.issueSecurityService

import kotlinx.dnq.toXd
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull

class YouTrackWikiAppContextProvider : WikiAppContextProvider {

    override fun isRtlEnabled(): Boolean {
        return xdApplicationMetaData.rtlEnabled
    }

    override fun getIssueListUrlUrl(query: String?): String {
        return issueListUrlProvider.getUrl(query)
    }

    override fun getIssueById(id: String?): WikiIssueAdapter? {
        if (id == null) return null
        // An unknown id returns null, and so does an anonymous caller, even when the issue exists.
        val entity = issueIdCache.fromId(id, true) ?: return null
        val user = xdLoggedInUserOrNull ?: return null
        if (issueSecurityService.isAccessible(XdIssue.naturalWrap(entity), Operation.READ, user)) {
            return YouTrackWikiIssueAdapter(entity.toXd())
        }
        return null
    }

    override fun getUserByLogin(login: String): YouTrackWikiUserAdapter? {
        val user = userFilterService.searchGreedyByLogin(login)
        return if (user == null) null else YouTrackWikiUserAdapter(user)
    }

    override fun getAttachmentByName(issue: WikiIssueAdapter?, name: String?): WikiAttachmentAdapter? {
        if (issue == null) return null
        if (name == null) return null
        // Throws ClassCastException for any other WikiIssueAdapter implementation, so the issue
        // must come from getIssueById.
        issue as YouTrackWikiIssueAdapter
        // A var because the draft-comment fallback below may replace it.
        var filteredMatches = issue.issue.attachments
            .filter { it.name eq name }
            .entityIterable
            .let { issueAttachmentSecurityService.applyPermissions(it) }
        // If no draft comment exists, the matches stay empty and the method returns null.
        if (filteredMatches.isEmpty()) {
            // Fall back to attachments of the current user's draft comment on this issue
            val comment = XdDraftComment
                .filter { it.issue eq issue.issue }
                .filter { it.owner eq xdLoggedInUserOrNull }
                .firstOrNull()
            if (comment != null) {
                filteredMatches = comment.attachments
                    .filter { it.name eq name }
                    .entityIterable
            }
        }
        // When several attachments share the name, the first one in store iteration order wins.
        val entity: Entity? = filteredMatches.firstOrNull()
        val attachment = entity?.toXd<XdIssueAttachment>()

        return attachment?.let { YouTrackWikiAttachmentAdapter(it) }
    }

    override fun getVcsLink(issue: WikiIssueAdapter?, hash: String?): String? {
        if (issue == null) return null
        if (hash == null) return null
        issue as YouTrackWikiIssueAdapter
        // The bean name is the class's simple name with its first letter lowercased, so
        // WikiLinkProviderHolder becomes wikiLinkProviderHolder; Locale.ROOT keeps that result the
        // same under any default locale.
        val holder = ServiceLocator.getBean(WikiLinkProviderHolder::class.java.simpleName.let { it.take(1).toLowerCase(Locale.ROOT) + it.drop(1) }) as WikiLinkProviderHolder
        val provider: IssueVcsChangesLinksProvider? = holder
            .linkProviders
            .find { it.hasAccessibleProcessor(issue.issue) }
        return provider?.createLink(hash, issue.issue)
    }

}
