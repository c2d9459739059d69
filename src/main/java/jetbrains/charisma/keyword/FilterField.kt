/*
 * An abstract, REST-exposed filter field that wraps an optional parser field and takes its sort,
 * aggregation and multi-value flags from it. The values resource reads the request's prefix and
 * $top parameters. It then picks a project set from contextProjects and queryProjects, asks
 * suggestsProvider for matching suggestions and wraps the first top of them as FilterFieldValue
 * items. Both project sets fall back to empty when unset. Subclasses supply presentation and
 * lookup by id, and find() with no argument resolves this field's own id or raises a localized bad
 * request.
 */
package jetbrains.charisma.keyword

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.components.impl.delegate.IterableValueResourceFactory
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.gaprest.exception.require
import jetbrains.youtrack.parser.base.SuggestItem
import webr.framework.controller.BaseApplication

/**
 * filter field - name of field shown in filter combo,
 * like "State", "Priority" etc, shown in query builder
 */
@RestPublic
abstract class FilterField(private val _baseField: IField? = null) : DelegateProvider<FilterField>() {

    /**
     * By default a field reports no usedIn list and is accessible in every project, until a
     * subclass overrides these.
     */
    open val usedIn: List<XdProject>?
        get() = null
    open fun isAccessibleInProject(project: XdProject) = true

    /**
     * Both project sets are mutable, left out of JSON output, and read only by values.
     */
    @get:JsonIgnore
    var queryProjects: Set<XdProject>? = null
    @get:JsonIgnore
    var contextProjects: Set<XdProject>? = null

    @RestInternal
    open val values by readOnlyDelegate {
        val relevantProjects = when (baseField) {
            predefinedFieldProject -> contextProjects ?: emptySet() // if the field is Project then we don't need to intersect context and query projects
            else -> defineRequestedProjects(contextProjects ?: emptySet(), queryProjects ?: emptySet())
        }
        // The result is lazy and cut to top items, and each suggestion is cast to SuggestItem, so
        // any other item type fails with ClassCastException.
        suggestsProvider.getSuggestedValues(baseField, prefix, relevantProjects)
            .take(top)
            .map { FilterFieldValue(name, it as SuggestItem) }
            .asIterable()
    }.resource(IterableValueResourceFactory())

    /**
     * This throws when the field was built without a parser field, so every flag below that reads
     * baseField throws too.
     */
    @get:JsonIgnore
    open val baseField: IField
        get() = _baseField ?: throw NullPointerException("Not initialized with parser field data")

    /**
     * @see IField.getPresentation
     */
    abstract val presentation: String

    /**
     * name used in filter combo box
     */
    open val name: String
        get() = presentation

    @RestInternal
    open val aggregateable: Boolean
        get() = baseField.isAggregateable()

    @RestInternal
    open val sortable: Boolean
        get() = baseField.aliases.any { it.isSort }

    /**
     * This is the alias of the first sort alias, or null when there is none, matching sortable
     * being false.
     */
    @RestInternal
    open val sortablePresentation: String?
        get() = baseField.aliases.firstOrNull { it.isSort }?.alias

    @RestInternal
    open val defaultSortAsc: Boolean
        get() = baseField.isDefaultAscSorting()

    @RestInternal
    open val multiValue: Boolean
        get() = baseField.isMultivalue


    abstract fun find(id: String): FilterField?

    fun find(): FilterField {
        // The id property is checked first, then the abstract find(id) overload runs, and a null
        // result becomes a localized bad request.
        require(this, FilterField::id)
        return find(id) ?: throw LocalizedBadRequestException("FilterField.no_filter_field_with_{id}", id)
    }
    private val top: Int
        get() {
            // For example, $top=5 gives 5, $top=0 or -3 gives 10, and no parameter gives 10. A
            // non-numeric value throws NumberFormatException from parseInt.
            val top = BaseApplication.getRequest().getParameter("\$top")
            return top?.let {
                val topInt = Integer.parseInt(it)
                if (topInt > 0) topInt else DEFAULT_TOP_VALUES
            } ?: DEFAULT_TOP_VALUES
        }

    private val prefix: String
        get() = BaseApplication.getRequest().getParameter("prefix") ?: ""

    companion object {
        private const val DEFAULT_TOP_VALUES = 10
    }
}
