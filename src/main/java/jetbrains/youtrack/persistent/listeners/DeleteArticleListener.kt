/*
 * Writes security-log entries when an article's deleted flag changes and when the article is
 * actually removed. A flag change logs either marking for removal or restoration. When
 * projectTrace is not empty, the message lists its shortName-number pairs, for example "Article X
 * also known as P-12 Q-3 has been marked for removal".
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.core.KSecurityLogging
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.persistent.scheduledForRemoval
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

@Component
open class DeleteArticleListener : SelfRegisteredXdListener<XdArticle>() {

    override fun updatedSync(old: XdArticle, current: XdArticle) {
        if (old.hasChanges(XdArticle::deleted)) {
            val action = if (current.deleted) "has been marked for removal" else "has been restored"
            if (current.projectTrace.isEmpty) {
                securityLogger.info("Article ${current.idReadable} $action")
            } else {
                val aka1 = current.projectTrace.asIterable().joinToString(" ") { "${it.project.shortName}-${it.numberInProject}" }
                securityLogger.info("Article ${current.idReadable} also known as $aka1 $action")
            }
        }
    }

    override fun removedSync(removed: XdArticle) {
        // Removals are not logged when the article's project is itself scheduled for removal.
        if (!removed.project.scheduledForRemoval) {
            securityLogger.info("Article ${removed.idReadable} (${removed.xdId}) has been removed")
        }
    }

    companion object : KSecurityLogging()
}
