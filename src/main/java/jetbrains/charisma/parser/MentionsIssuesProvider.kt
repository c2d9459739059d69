/*
 * Finds the issues tied to a user's mentions in one kind of entity E, and rewrites E's mention
 * text when an issue id, article id or user login changes. Subclasses supply the full item query
 * and the mapping from items to issues. Each public method narrows that query to items whose
 * mentioned issues, articles or users contain the target. It then hands the narrowed query to the
 * private batch rewriter, together with a text replacement function.
 */
package jetbrains.charisma.parser

import jetbrains.youtrack.core.persistent.XdMentionsProvider
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.refactoring.processInBatches
import kotlin.reflect.KMutableProperty1
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.isNotEmpty

/**
 * textProperty is the field that gets read and written during renames, and it is also concatenated
 * into each batch message.
 */
abstract class MentionsIssuesProvider<E>(private val textProperty: KMutableProperty1<E, String?>) where E : XdEntity, E : XdMentionsProvider {
    fun getIssues(user: XdUser): XdQuery<XdIssue> {
        return toIssuesQuery(getAllMentioningItems(user))
    }

    /**
     * Left to subclasses; the container stops at the first provider that returns true.
     */
    abstract fun isMentioned(issue: XdIssue, user: XdUser): Boolean

    fun processRename(issue: XdIssue, oldId: String, currentId: String) {
        // Only items that mention this issue are rewritten, and replaceId matches the old id
        // case-insensitively and only as a whole word.
        processRename("Issue id changed, processed %d " + textProperty + " with mentions",
                getAllMentioningItems(issue),
                textProperty,
                oldId,
                currentId,
                String::replaceId)
    }

    fun processRename(article: XdArticle, oldId: String, currentId: String) {
        // Articles have no helper like the issue and user overloads, so the mentionedArticles
        // filter is written inline here.
        processRename("Article id changed, processed %d " + textProperty + " with mentions", getAllItemsQuery().filter {
                entity -> contains(entity.mentionedArticles, article) }, textProperty, oldId, currentId, String::replaceId)
    }

    fun processRename(user: XdUser, oldLogin: String, currentLogin: String) {
        // replaceLogin only changes occurrences that carry a leading "@", so the bare login text
        // elsewhere is kept.
        processRename("User login changed, processed %d " + textProperty + " with mentions",
                getAllMentioningItems(user),
                textProperty,
                oldLogin,
                currentLogin,
                String::replaceLogin)
    }

    private fun getAllMentioningItems(issue: XdIssue): XdQuery<E> {
        return getAllItemsQuery().filter { entity -> contains(entity.mentionedIssues, issue) }
    }

    private fun getAllMentioningItems(user: XdUser): XdQuery<E> {
        return getAllItemsQuery().filter {
                entity -> contains(entity.mentionedUsers, user) }
    }

    // Rewrites the text of every item in the query in batches; items without text are left as they are
    private fun processRename(message: String, query: XdQuery<out E>,
                              textProperty: KMutableProperty1<E, String?>,
                              oldId: String,
                              currentId: String,
            handler: String.(oldId: String, currentId: String) -> String) {
        // The emptiness check skips batch processing entirely when no item matches.
        if (query.isNotEmpty) {
            query.processInBatches(message) { entity ->
                textProperty.set(entity,
                        textProperty.get(entity)?.handler(oldId, currentId))
            }
        }
    }

    /**
     * Must return every entity of type E that the rename filters should search.
     */
    protected abstract fun getAllItemsQuery(): XdQuery<E>

    protected abstract fun toIssuesQuery(query: XdQuery<out E>): XdQuery<XdIssue>
}
