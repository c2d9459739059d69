/*
 * Search field for a single directed link type. For an issue-id value it yields issues linked to
 * that issue through reversedLink. filter returns that set as a query, and matchesIssue tests
 * whether one issue belongs to it. Aliases are built once at construction: the capitalized role
 * name, plus the default-locale role name when the link type has a localized name.
 */
package jetbrains.charisma.links

import jetbrains.charisma.keyword.issue.IssueIdFieldValue
import jetbrains.charisma.persistent.link.DirectedLink
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.AliasFlag
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence

class LinkTypeField(link: DirectedLink) : AbstractLinkTypeField(link) {

    /**
     * Combines the presentation with the link's capitalized role.
     */
    override val uniqueId: String = presentation + ":" + link.capitalizedRole

    override val fieldAliases: Iterable<FieldAlias>

    /**
     * Runs after the property initializers above, and createAliases reads prototype and link from
     * the base class.
     */
    init {
        fieldAliases = createAliases()
    }

    /**
     * Returns null, meaning the field does not apply, unless the value is an issue id that
     * resolves to an issue.
     */
    override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        if (value !is IssueIdFieldValue.IssueIdFieldValueImpl) {
            return null
        }
        val issue = (value as IssueIdFieldValue.IssueIdFieldValueImpl).fieldValue ?: return null
        return getIssuesWithLink(issue)
    }

    override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? {
        if (value !is IssueIdFieldValue.IssueIdFieldValueImpl) {
            return null
        }
        val valueIssue = (value as IssueIdFieldValue.IssueIdFieldValueImpl).fieldValue ?: return null

        val withLink = getIssuesWithLink(valueIssue)

        // Loads the whole linked-issue query and scans it until it finds the given issue.
        return withLink.asSequence().any { it == issue }
    }

    fun createAliases(): Iterable<FieldAlias> {
        val linkHasTranslation = !prototype.localizedName.isNullOrEmpty()
        // The role alias has index 0 and is always present, and the default-locale alias gets
        // index 1.
        val roleAlias = FieldAlias(0, link.capitalizedRole, AliasFlag.FILTER, AliasFlag.HAS)
        if (linkHasTranslation) {
            val originalNameAlias = FieldAlias(
                    1,
                    prototype.getRoleNameInDefaultLocale(link.direction != LinkDirection.INWARD).capitalize(),
                    false, AliasFlag.FILTER, AliasFlag.HAS
            )
            return listOf(roleAlias, originalNameAlias)
        }
        return listOf(roleAlias)
    }

    private fun getIssuesWithLink(issue: XdIssue): XdQuery<XdIssue> {
        return issue.getLinkedIssues(reversedLink)
    }
}
