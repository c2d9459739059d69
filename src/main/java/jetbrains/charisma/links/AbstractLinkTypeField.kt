/*
 * Base for search fields that match issues by one directed issue-link type. The link is fixed at
 * construction and the display name comes from its prototype. The field answers the "has" query
 * and check itself. Ordering, tree keys and which values are accepted are all taken from
 * predefinedFieldLinks, so every subclass shares them. Subclasses supply the unique id, the
 * aliases and how a concrete value is filtered and matched. They can use reversedLink to walk the
 * same link type from the other side.
 */
package jetbrains.charisma.links

import jetbrains.charisma.keyword.BaseField
import jetbrains.charisma.keyword.predefinedFieldLinks
import jetbrains.charisma.parser.filter.PredefinedFieldValue
import jetbrains.charisma.persistent.link.DirectedLink
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.isNotEmpty

@Suppress("LeakingThis")
public abstract class AbstractLinkTypeField(override val link: DirectedLink) : BaseField(), ILinkTypeField {
    /**
     * Evaluated once during the base constructor, before any subclass initializer runs. This works
     * because prototype only reads link, which the constructor already holds, and later renames of
     * the prototype are not reflected in this value.
     */
    final override val presentation: String = prototype.namePresentation

    protected val prototype: XdIssueLinkPrototype get() = link.prototype

    protected abstract val fieldAliases: Iterable<FieldAlias>

    abstract override val uniqueId: String

    override val aliases get() = fieldAliases

    override val isMultivalue get() = false

    override val ordinal: Int
        get() = predefinedFieldLinks.ordinal

    override fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> = predefinedFieldLinks.getTreeKeys(ctx)

    override fun filterHasField(context: IContext, me: XdUser): XdQuery<XdIssue>? {
        return XdIssue.all().whereHasLinks(link)
    }

    override fun matchesHasField(issue: XdIssue, context: IContext, me: XdUser): Boolean {
        return issue.getLinkedIssues(link).isNotEmpty
    }

    /**
     * Only predefined values are accepted, and they are checked against predefinedFieldLinks
     * rather than against this specific link; any other kind of value gives false.
     */
    override fun acceptsFieldValue(context: IContext, activity: IContext.Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean {
        if (value is PredefinedFieldValue) {
            return value.acceptsPredefinedField(context, activity, projects, predefinedFieldLinks)
        }
        return false
    }

    abstract override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>?

    abstract override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean?

    // The same link type seen from the other side; links without a direction stay as they are
    protected val reversedLink: DirectedLink
        get() = when (link.direction) {
            LinkDirection.OUTWARD -> prototype.getDirectedLink(LinkDirection.INWARD)
            LinkDirection.INWARD -> prototype.getDirectedLink(LinkDirection.OUTWARD)
            else -> link
        }
}
