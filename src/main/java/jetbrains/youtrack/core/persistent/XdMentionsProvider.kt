package jetbrains.youtrack.core.persistent

import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.XdMutableQuery

/**
 * An entity whose text may mention issues, users and articles; the mentions are kept as links.
 */
interface XdMentionsProvider {
    /** Whether the text is Markdown rather than wiki markup. */
    val usesMarkdown: Boolean
    val mentionedIssues: XdMutableQuery<XdIssue>
    val mentionedUsers: XdMutableQuery<XdUser>
    val mentionedArticles: XdMutableQuery<XdArticle>
}
