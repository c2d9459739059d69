package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.api.time.systemTimeService
import jetbrains.youtrack.core.persistent.article.XdArticle
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

/**
 * Sets the article's text update timestamp to now on creation or update, unless it was changed explicitly.
 */
@Component
class ArticleTextIndexListener : SelfRegisteredXdListener<XdArticle>() {

    override fun addedSyncBeforeConstraints(added: XdArticle) {
        update(added)
    }

    override fun updatedSyncBeforeConstraints(old: XdArticle, current: XdArticle) {
        update(current)
    }

    private fun update(current: XdArticle) {
        // An explicit write to textUpdated in the same transaction wins; otherwise any creation or
        // update, whatever changed, stamps the current time.
        if (!current.hasChanges(XdArticle::textUpdated)) {
            current.textUpdated = systemTimeService.now
        }
    }
}
