/*
 * Contract for sources of external links: a provider says whether it handles an issue or article
 * and returns URLs and keys for it.
 */
package jetbrains.charisma.persistent

import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue

interface ExternalLinksProvider {
    fun getName(): String

    /**
     * Defaults reject every item and return null links, so a provider overrides only what it
     * supports.
     */
    fun acceptIssue(issue : XdIssue) : Boolean = false;
    fun getIssueUrl(issue : XdIssue) : String? = null;
    fun getIssueKey(issue : XdIssue) : String? = null;
    fun getIssueCommentsUrl(issue : XdIssue) : String? = null;
    fun getIssueCommentsKey(issue : XdIssue) : String? = null;
    fun getIssueHistoryUrl(issue : XdIssue) : String? = null;
    fun getIssueHistoryKey(issue : XdIssue) : String? = null;

    fun acceptArticle(article : XdArticle) : Boolean = false;
    fun getArticleUrl(article : XdArticle) : String? = null;
    fun getArticleKey(article : XdArticle) : String? = null;
}
