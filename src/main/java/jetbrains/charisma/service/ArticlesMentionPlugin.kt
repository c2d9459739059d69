/*
 * Contract for finding the article entities that a mentions provider refers to.
 */
package jetbrains.charisma.service

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.core.persistent.XdMentionsProvider

interface ArticlesMentionPlugin {

    fun getMentionedArticles(mentionsProvider: XdMentionsProvider): List<Entity>
}
