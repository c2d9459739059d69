/*
 * Adapts a custom field prototype into a search and command field: it names itself by locale,
 * registers the prototype's aliases, and converts stored issue values into keyword values.
 * getValues lazily maps the values that customFieldType reads from an issue through findKeyWord,
 * or yields the empty keyword when there are none. acceptsFieldValue and its overloads accept an
 * empty value only if the logged-in user can read a live project field of this prototype in a
 * relevant project. The has-field filters are built by excluding or negating the empty-field
 * checks.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.parser.BaseCustomField
import jetbrains.charisma.customfields.parser.EmptyCustomFieldValue
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.invisibleProjects
import jetbrains.charisma.customfields.persistence.getPermittedProjectCustomFields
import jetbrains.charisma.customfields.persistence.getProjectCustomField
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.keyword.OpenRangeFieldValue
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.user.visibleFieldsProvider
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.iterate.EntityIdSet
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.customfields.FieldValueRenderer
import jetbrains.youtrack.api.l10n.localizationService
import jetbrains.youtrack.api.parser.AliasFlag
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.additionalTreeKeysProvider
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.toIdSet
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Security
import jetbrains.youtrack.parser.api.PrefixIterableKey
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.toMutableSet

/**
 * The display name is the raw prototype name in the default locale and its presentation otherwise;
 * mask holds the alias flags packed by AliasFlag.toMask.
 */
abstract class CategorizedCustomField private constructor(
        val prototype: XdCustomFieldPrototype,
        mask: Int
) : BaseCustomField(if (localizationService.isDefaultLocale) prototype.name else prototype.presentation, mask) {
    /**
     * The base ordinal is offset by ownOrdinal, which init copies from the prototype and
     * setOrdinal can replace later.
     */
    override val ordinal: Int get() = super.ordinal + ownOrdinal

    fun setOrdinal(ordinal: Int) {
        ownOrdinal = ordinal
    }

    override val isPrototyped get() = true

    override val customFieldPrototype: Entity
        get() = prototype.entity

    /**
     * The backslash keeps the dollar literal rather than starting a template, so a prototype named
     * Priority gives "$cf_Priority".
     */
    val searchId: String = "\$cf_" + prototype.name

    /**
     * This initializer runs before the init block below, so ownOrdinal is still 0 when the extra
     * alias is built and gets prototype.ordinal only at the end of init.
     */
    var ownOrdinal = 0

    constructor(
            field: XdCustomFieldPrototype,
            vararg flags: AliasFlag
    ) : this(field, AliasFlag.toMask(*flags))

    /**
     * Without explicit flags the field takes every alias flag, FieldAlias.ALL.
     */
    constructor(field: XdCustomFieldPrototype) : this(field, FieldAlias.ALL)

    init {
        aliases += prototype.getAliases(1)
        // Outside the default locale the field is named by its presentation, so the raw name is
        // added as an alias, with the same flags decoded from mask, whenever a distinct non-empty
        // localized name exists.
        if (!localizationService.isDefaultLocale) {
            val localizedName = prototype.localizedName
            if (!localizedName.isNullOrEmpty() && prototype.localizedName != prototype.name) {
                aliases += FieldAlias(ownOrdinal, prototype.name, false, *AliasFlag.decodeFromMask(mask))
            }
        }
        ownOrdinal = prototype.ordinal
    }

    override fun filterHasField(context: IContext, me: XdUser): XdQuery<XdIssue>? {
        // Issues that have the field are all issues minus those the empty-field filter matches for
        // this prototype.
        return XdIssue.all().exclude(filterEmptyField(XdIssue.all(), prototype))
    }

    override fun matchesHasField(issue: XdIssue, context: IContext, me: XdUser): Boolean {
        return !matchesEmptyField(issue, prototype)
    }

    override fun isVisible(user: XdUser): Boolean {
        return visibleFieldsProvider.isFieldVisible(user, prototype.entity)
    }

    override fun setVisible(user: XdUser, value: Boolean) {
        visibleFieldsProvider.setFieldVisible(user, this, value)
    }

    open fun supportVisualFiltering(): Boolean = false

    abstract fun findKeyWord(it: Any?, grouping: DateGrouping?): IFieldValue<*>

    /**
     * The result is lazy and reads values only while iterated: two stored values give two keywords
     * from findKeyWord, and no stored values give one empty keyword looked up for the issue's
     * project field.
     */
    override fun getValues(issue: XdIssue, me: XdUser, group: DateGrouping?): Iterable<IFieldValue<*>>? {
        val source = customFieldType.getValues(issue, prototype)
        // Yields the keyword of each stored value, or the empty value once if the issue has none
        return object : Iterable<IFieldValue<*>> {
            override fun iterator(): Iterator<IFieldValue<*>> {
                return object : Iterator<IFieldValue<*>> {
                    private val sourceIterator: Iterator<Any?> = source.iterator()
                    /**
                     * sourceIterated marks that a value or the empty lookup has already been
                     * produced; getNextValid caches the fetched element so repeated hasNext calls
                     * do not advance the source.
                     */
                    private var sourceIterated = false
                    private var getNextValid = false
                    private var next: IFieldValue<*>? = null

                    override fun hasNext(): Boolean {
                        return getNext()
                    }

                    override fun next(): IFieldValue<*> {
                        if (getNext()) {
                            // Clearing the cache makes the next hasNext or next call fetch a new
                            // element.
                            getNextValid = false
                            return next!!
                        }

                        throw NoSuchElementException()
                    }

                    fun getNext(): Boolean {
                        if (!getNextValid) {
                            getNextValid = true
                            val hasNext = sourceIterator.hasNext()
                            if (hasNext) {
                                sourceIterated = true
                                next = findKeyWord(sourceIterator.next(), group)
                                return true
                            }

                            // Once at least one real value has been yielded, an exhausted source
                            // ends the iteration instead of adding the empty keyword.
                            if (sourceIterated) {
                                next = null
                                return false
                            }

                            val projectCF = prototype.getProjectCustomField(issue.project)
                            // Reached only when the source was empty from the start; if this
                            // lookup returns null, the iteration ends with no elements.
                            next = EmptyCustomFieldValue.findKeyWord(prefixTrees, projectCF)
                            sourceIterated = true
                        }

                        return next != null
                    }

                    fun remove() {
                        throw UnsupportedOperationException("Operation is not supported for read-only collection")
                    }
                }
            }
        }
    }

    override fun setIssueValue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean {
        // Empty values are handled by the base class; any other value replaces the issue's values
        // with its single fieldValue, or with an empty list when value is null.
        if (value is EmptyCustomFieldValue) {
            return super.setIssueValue(issue, value, context, me)
        }
        prototype.setValues(issue, listOfNotNull(value?.fieldValue))
        return true
    }

    override fun getValueRenderer(): FieldValueRenderer =
            prototype.type.getValueRenderer("empty")

    protected abstract val customFieldType: CustomFieldType<*, *>

    override val uniqueId get() = prototype.id

    override fun getCommandTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> {
        // Keys from additionalTreeKeysProvider are appended after the base class's keys.
        return super.getCommandTreeKeys(ctx) + additionalTreeKeysProvider.getTreeKeys(this, ctx)
    }

    override fun acceptsFieldValue(context: IContext,
                                   activity: IContext.Activity,
                                   projects: Iterable<XdProject>,
                                   value: IFieldValue<*>): Boolean {
        if (value is EmptyCustomFieldValue) {
            // an empty value is accepted only for a live project field of this same live prototype
            val fieldValue = value.fieldValue
            return if (prototype.isRemoved || fieldValue.isRemoved || prototype != fieldValue.prototype) {
                false
            } else {
                acceptsFieldValue(projects, fieldValue)
            }
        }

        // Open ranges are rejected unless a subclass overrides acceptsOpenRange.
        if (value is OpenRangeFieldValue) {
            return acceptsOpenRange();
        }

        return super.acceptsFieldValue(context, activity, projects, value)
    }

    open fun acceptsOpenRange(): Boolean = false

    /**
     * With no context projects, any project using the value counts; otherwise only the overlap
     * does, so a value used in A and B with context B and C leaves just B.
     */
    protected fun acceptsFieldValue(
            contextProjects: Collection<XdProject>?,
            projectsUsingValueForPrototype: XdQuery<XdProject>
    ): Boolean {
        if (contextProjects.isNullOrEmpty()) {
            return acceptsFieldValue(projectsUsingValueForPrototype.toIdSet())
        }

        val projectsWithValue: MutableSet<XdProject> = projectsUsingValueForPrototype.toMutableSet()
        projectsWithValue.retainAll(contextProjects)
        return acceptsFieldValue(projectsWithValue)
    }

    /**
     * Fields are read with the removed-including access mode, and removed ones are skipped here,
     * so the result is true only if a live permitted project field of this prototype sits in one
     * of the given projects, matched by entity id.
     */
    protected fun acceptsFieldValue(projectsWithValue: EntityIdSet): Boolean {
        if (projectsWithValue.isEmpty) {
            return false
        }
        return xdLoggedInUser.getPermittedProjectCustomFields(
                Security.CustomFieldsAccess.UNSORTED_READ_WITH_REMOVED,
                prototype
        ).asSequence().any {
            !it.isRemoved && projectsWithValue.contains(it.project.entityId)
        }
    }

    /**
     * This does the same check as the id-set overload but matches projects as entities.
     */
    protected fun acceptsFieldValue(projectsWithValue: Set<XdProject>): Boolean {
        if (projectsWithValue.isEmpty()) {
            return false
        }
        return xdLoggedInUser.getPermittedProjectCustomFields(
                Security.CustomFieldsAccess.UNSORTED_READ_WITH_REMOVED,
                prototype
        ).asSequence().any {
            !it.isRemoved && projectsWithValue.contains(it.project)
        }
    }

    /**
     * An open-range value filters like has-field, matching every issue where the field is not
     * empty.
     */
    override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? = if (value is OpenRangeFieldValue) {
        filterHasField(context, me)
    } else super.filter(value, context, me)

    /**
     * filterField is ignored; the private projects are always the prototype's invisible projects.
     */
    override fun getPrivateProjects(filterField: IFieldValue<*>?): Collection<XdProject> = prototype.invisibleProjects

    override fun canRemoveInProject(project: XdProject?): Boolean {
        // Without a project the prototype defaults decide; with a project, a missing project field
        // counts as removable because null != false is true.
        return if (project == null) {
            prototype.defaults.canHaveNullValue
        } else {
            project.getProjectCustomField(prototype)?.canBeEmpty != false
        }
    }

    /**
     * Subclasses may override this; by default values are treated as project-specific.
     */
    open val hasProjectSpecificValues: Boolean
        get() = true
}
