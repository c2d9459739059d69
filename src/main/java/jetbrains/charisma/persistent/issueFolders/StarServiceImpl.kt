/*
 * Spring bean "starService" that finds each user's star tag, the tag named with the "Folders.Star"
 * message in the server locale. findStar caches its lookup under a key built from the user's local
 * entity id, while findOrCreateStar skips that cache.
 */
package jetbrains.charisma.persistent.issueFolders

import java.util.Locale

import jetbrains.charisma.persistent.getCachedValue
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdIssueTag

import org.springframework.stereotype.Service

@Service("starService")
open class StarServiceImpl : XdStarService {
    private val startNameId = "Folders.Star"

    override fun findStar(user: XdUser): XdIssueTag? {
        return getCachedValue("Star of ${user.entityId.localId}") {
            XdIssueTag.find(user, starName)
        }

    }

    override fun findOrCreateStar(user: XdUser): XdIssueTag? = XdIssueTag.findOrCreate(user, starName)

    override fun getStarNameInLocale(locale: Locale): String = localizer.getMsgInLocale(startNameId, locale)

    /**
     * A tag counts as the star only by name, compared with the server-locale translation.
     */
    override fun isStar(tag: XdIssueTag): Boolean = tag.name == starName

    override val starName: String get() = localizer.localizedMsgInServerLocale(startNameId)
}
