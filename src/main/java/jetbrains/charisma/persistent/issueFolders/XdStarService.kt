/*
 * Contract for a per-user star tag: find it, find or create it, give its name plainly or in a
 * locale, and test whether a tag is it.
 */
package jetbrains.charisma.persistent.issueFolders

import java.util.Locale

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdIssueTag

interface XdStarService {
    fun findStar(user: XdUser): XdIssueTag?
    fun findOrCreateStar(user: XdUser): XdIssueTag?
    val starName: String
    fun getStarNameInLocale(locale: Locale): String
    fun isStar(tag: XdIssueTag): Boolean
}
