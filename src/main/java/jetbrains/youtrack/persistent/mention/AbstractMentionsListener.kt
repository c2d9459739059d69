/*
 * Keeps an entity's mention links in step with one text property that each subclass chooses. This
 * happens when the entity is created, and on update only when that property changed. The text is
 * parsed for mentions, with the provider's markdown flag, and the entity's mentioned issues, users
 * and articles are replaced.
 */
package jetbrains.youtrack.persistent.mention

import jetbrains.charisma.service.markupRenderFactory
import jetbrains.youtrack.core.persistent.XdMentionsProvider
import jetbrains.youtrack.persistent.listeners.SelfRegisteredXdListener
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.addAll
import kotlinx.dnq.util.hasChanges
import kotlin.reflect.KProperty1

abstract class AbstractMentionsListener<T> : SelfRegisteredXdListener<T>() where T : XdEntity, T : XdMentionsProvider {

    override fun addedSync(added: T) {
        updateMentioned(added, property.get(added))
    }

    override fun updatedSync(old: T, current: T) {
        if (old.hasChanges(property)) {
            updateMentioned(current, property.get(current))
        }
    }

    /**
     * The text scanned for mentions; a change to this property alone triggers a rescan on update.
     */
    protected abstract val property: KProperty1<T, String?>

    companion object {

        fun updateMentioned(provider: XdMentionsProvider, text: String?) {
            val mentionedEntities = markupRenderFactory.createBuilder().markdown(provider.usesMarkdown).getMentionedEntities(text)
            // Each set is cleared before it is refilled, so mentions no longer in the text are
            // dropped instead of piling up.
            provider.mentionedIssues.clear()
            provider.mentionedIssues.addAll(mentionedEntities.issues)
            provider.mentionedUsers.clear()
            provider.mentionedUsers.addAll(mentionedEntities.users)
            provider.mentionedArticles.clear()
            provider.mentionedArticles.addAll(mentionedEntities.articles)
        }
    }

}
