/*
 * Search field that treats a link type as a hierarchy, where a value names one issue. filter
 * returns that issue plus everything reachable from it through repeated links along reversedLink,
 * walking one level at a time. matchesIssue climbs upward along inward links to decide whether two
 * issues sit on one chain. Both return null for values that are not issue ids. Aliases are rebuilt
 * from the prototype on every read, so they follow its current localized name.
 */
package jetbrains.charisma.links

import java.util.Locale
import jetbrains.charisma.keyword.issue.IssueIdFieldValue
import jetbrains.charisma.persistent.link.DirectedLink
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.AliasFlag
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdApplicationMetaData
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.plus
import kotlinx.dnq.query.queryOf

open class AggregatedLinkTypeField(link: DirectedLink) : AbstractLinkTypeField(link) {
    override val uniqueId = "a:$presentation:${link.capitalizedRole}"

    override val fieldAliases: Iterable<FieldAlias>
        get() = createAliases()

    override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        if (value !is IssueIdFieldValue.IssueIdFieldValueImpl) {
            return null
        }
        val issue = value.fieldValue ?: return null
        var result = XdIssue.queryOf(issue)
        var issuesToProcess = XdIssue.queryOf(issue)
        // This local link shadows the field, so the walk goes in the opposite direction to this
        // field.
        val link = reversedLink
        // Collect the linked issues level by level, at most MAX_DEPTH levels deep
        var depth = 0
        // depth rises before the loop test, so with MAX_DEPTH 20 the body runs for depth 1 through
        // 21, giving up to 21 rounds of expansion. An empty frontier ends the walk early.
        do {
            depth++
            if (issuesToProcess.isEmpty) {
                return result
            }
            // Each round replaces the frontier with the distinct issues one link away. result
            // keeps the starting issue and every round's issues.
            issuesToProcess = issuesToProcess.flatMapDistinct(link.id, XdIssue)
            result = result + issuesToProcess
        } while (depth <= MAX_DEPTH)
        return result
    }

    override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? {
        if (value !is IssueIdFieldValue.IssueIdFieldValueImpl) {
            return null
        }
        val valueIssue = value.fieldValue ?: return null

        // For an outward field the value issue is the top and the checked issue is the bottom;
        // otherwise the roles swap. The climb below always uses inward links, whatever this
        // field's direction.
        val (top, bottom) = if (link.direction === LinkDirection.OUTWARD) valueIssue to issue else issue to valueIssue
        val link = prototype.getDirectedLink(LinkDirection.INWARD)

        // Climb from the bottom issue along inward links until the top issue is reached
        var current: XdIssue? = bottom
        while (current != null) {
            if (current == top) {
                return true
            } else {
                // Only the first inward-linked issue is followed, so with several parents only one
                // chain is tried. The loop ends with false once an issue has no inward link.
                current = current.getLinkedIssues(link).firstOrNull()
            }
        }

        return false
    }

    fun createAliases(): Iterable<FieldAlias> {
        val hasLocalizedName = prototype.localizedName?.isNotEmpty() ?: false
        val defaultAlias = FieldAlias(0, getPresentationInLocale(XdApplicationMetaData.getLocale(), link.capitalizedRole),
                AliasFlag.FILTER, AliasFlag.HAS)
        if (hasLocalizedName) {
            // The argument is true for outward or undirected links and false only for inward ones.
            val originalName =
                    prototype.getRoleNameInDefaultLocale(link.direction != LinkDirection.INWARD).capitalize()
            val originalNameAlias = FieldAlias(1, getPresentationInLocale(ILocalizer.DEFAULT_LOCALE, originalName),
                    false, AliasFlag.FILTER, AliasFlag.HAS)
            return listOf(defaultAlias, originalNameAlias)
        }
        return listOf(defaultAlias)
    }

    companion object {
        const val MAX_DEPTH = 20

        fun getPresentationInLocale(locale: Locale, roleName: String): String {
            return localizer.getMsgInLocale("IssueLinkPrototype.aggregates", locale) + " " + roleName
        }
    }
}
