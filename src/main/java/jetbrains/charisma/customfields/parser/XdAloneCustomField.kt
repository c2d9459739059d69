/*
 * Base class for search fields that stand for one custom field and may map to several custom field
 * prototypes. A subclass supplies getBaseFieldValue to pull a typed value out of a parsed filter
 * value, getPrototypes to find the prototypes that value concerns, and filterIssues to build the
 * issue query for one prototype. filter, matchesIssue and getIdsForFieldValue run the prototypes
 * through getPrototypesWithoutRemoved and then combine one result per prototype. Values of type
 * EmptyCustomFieldValue take their own path through getIdsForFieldValue and acceptsFieldValue.
 */
package jetbrains.charisma.customfields.parser

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.invisibleProjects
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.security.allCustomFieldsCache
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.parser.api.PrefixIterableKey
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.union

abstract class XdAloneCustomField<T: XdEntity?>(
    key: PrefixIterableKey<*>,
    private val treeKeys: Iterable<PrefixIterableKey<*>>) :
    BaseCustomField(key::class.simpleName!!) {

    protected abstract val customFieldType: CustomFieldType<*, *>

    override fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> {
        return treeKeys
    }

    /**
     * Gives the ids of the cached prototypes when a typed value can be extracted, the one
     * prototype id of the project field for an EmptyCustomFieldValue, and an empty list otherwise.
     */
    override fun getIdsForFieldValue(value: IFieldValue<*>, context: IContext): Iterable<String> {
        val asValue = getBaseFieldValue(value)
        return if (asValue != null) {
            getPrototypesWithoutRemoved(value).map { it.id }
        } else if (value is EmptyCustomFieldValue) {
            // Assumes the empty value always wraps an XdProjectCustomField; anything else fails
            // the cast.
            listOf((value.fieldValue as XdProjectCustomField).prototype.id)
        } else {
           emptyList()
        }
    }

    override fun acceptsFieldValue(context: IContext, activity: IContext.Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean {
        return if (value is EmptyCustomFieldValue) {
            // Empty values are checked against their own project field instead of going through
            // the base check.
            acceptsFieldValue(projects, value.fieldValue as XdProjectCustomField)
        } else {
            super.acceptsFieldValue(context, activity, projects, value)
        }
    }

    override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        val filterCreator = getBaseFieldValue(value)
        if (filterCreator != null) {
            // Per-prototype queries are joined starting from an empty query: prototypes A and B
            // give filterIssues(A, v) ∪ filterIssues(B, v), and no prototypes give an empty query
            // rather than null.
            val fieldValue = filterCreator.fieldValue as XdEntity?
            return getPrototypesWithoutRemoved(filterCreator).fold(
                XdIssue.emptyQuery(),
                { accumulator, it -> accumulator.union(filterIssues(it, fieldValue as T)) }
            )
        }
        // Reached only when no typed value could be extracted, so the base class handles the
        // value.
        return super.filter(value, context, me)
    }

    protected abstract fun filterIssues(it: XdCustomFieldPrototype, value: T?): XdQuery<XdIssue>

    override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? {
        val filterCreator = getBaseFieldValue(value)
        if (filterCreator != null) {
            // The fold starts at false and uses ||, so once one prototype matches, the rest are
            // not checked, and no prototypes means no match.
            val fieldValue = filterCreator.fieldValue as XdEntity?
            return getPrototypesWithoutRemoved(filterCreator).fold(false, @Suppress("UNCHECKED_CAST") { accumulator, it -> accumulator || matchesIssue(issue, it, fieldValue as T) })
        }
        return super.matchesIssue(issue, value, context, me)
    }

    /**
     * Reads the issue link named by the prototype id from the model metadata; missing metadata or
     * no such association counts as no match.
     */
    private fun matchesIssue(issue: XdIssue, it: XdCustomFieldPrototype, value: T): Boolean {
        val md = transientEntityStore.modelMetaData ?: return false
        val emd = md.getEntityMetaData(XdIssue.entityType) ?: return false
        val linkName = it.id

        val aemd = emd.getAssociationEndMetaData(linkName) ?: return false
        // A multi-valued link matches when it contains the value; a single link matches when it
        // points to the value's entity, so a null value matches an issue with the link unset.
        return if (aemd.cardinality.isMultiple) {
            val values = issue.entity.getLinks(linkName).asQuery(XdUserGroup)
            values.contains(value)
        } else {
            val link: Entity? = issue.entity.getLink(linkName)
            link == value?.entity
        }
    }

    fun getReadPermittedProjectCustomFields(value: IFieldValue<*>, ctx: IContext): XdQuery<XdProjectCustomField>? {
        // Shortcut that always asks for the sorted result.
        return getReadPermittedProjectCustomFields(value, true, ctx)
    }

    abstract fun getReadPermittedProjectCustomFields(value: IFieldValue<*>, sorted: Boolean, ctx: IContext): XdQuery<XdProjectCustomField>?

    private fun getPrototypesWithoutRemoved(value: IFieldValue<*>): Iterable<XdCustomFieldPrototype> {
        // intersect keeps only prototypes found in the cache, returned as a set in the cache's
        // order.
        return allCustomFieldsCache.allCustomFieldPrototypes.intersect(getPrototypes(value).asIterable())
    }

    protected abstract fun getPrototypes(value: IFieldValue<*>): XdQuery<XdCustomFieldPrototype>

    override fun getPrivateProjects(filterField: IFieldValue<*>?): Collection<XdProject> {
        if (filterField == null) {
            return emptyList()
        }
        // Uses getPrototypes directly, without the cache intersection, and removes duplicate
        // projects shared by several prototypes.
        return getPrototypes(filterField).asIterable().flatMap { it.invisibleProjects }.distinct()
    }

    protected abstract fun getBaseFieldValue(filterField: IFieldValue<*>?): BaseFieldValue<T>?
}
