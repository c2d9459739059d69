/*
 * Supplies shared defaults for IField implementations, so subclasses override only the behaviour a
 * field really has. Identity, equality and hashing all go through uniqueId, which is the
 * presentation string. Sorting is fixed in sort, which settles the direction and passes it to the
 * overridable doSort. A range over lists of bounds is built from single-pair ranges and reports a
 * running count to the caller's limit check. The companion looks up fields in the category prefix
 * tree obtained from the service locator, keeping only nodes that pass a caller's predicate.
 */
package jetbrains.charisma.keyword

import java.util.Comparator
import java.util.Locale
import jetbrains.charisma.parser.CategoryTreeKey
import jetbrains.charisma.parser.filter.BaseFieldNode
import jetbrains.charisma.parser.filter.PredefinedFieldValue
import jetbrains.exodus.entitystore.Entity
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.commands.ICommandExecutorFactory
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.customfields.FieldValueRenderer
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.api.PrefixIterableKey
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.union

abstract class BaseField protected constructor() : IField {

    /**
     * Because equals and hashCode use this, two fields with the same presentation count as the
     * same field.
     */
    override val uniqueId: String get() = presentation

    override fun getIdsForFieldValue(value: IFieldValue<*>, context: IContext): Iterable<String> =
            listOf(uniqueId)

    override fun getCommandTreeKeys(ctx: IContext): Iterable<out PrefixIterableKey<*>> = getTreeKeys(ctx)

    /**
     * The first alias flagged isSort wins, otherwise the first alias. For aliases "priority" (not
     * sort) and "prio" (sort) the result is "Prio". At least one alias is required, as first()
     * throws on an empty list.
     */
    override fun getSortName() =
            aliases.find { it.isSort }?.alias
                    ?.capitalize() ?: aliases.first().alias.capitalize()

    /**
     * Has-field support is off by default: there is no query, adding reports no change and no
     * issue matches.
     */
    override fun filterHasField(context: IContext, me: XdUser): XdQuery<XdIssue>? = null

    override fun addHasField(issue: XdIssue, pos: Boolean): Boolean = false

    override fun matchesHasField(issue: XdIssue, context: IContext, me: XdUser): Boolean = false

    override fun getFieldValuesComparator(): Comparator<in IFieldValue<*>> = DEFAULT_COMPARATOR

    /**
     * Fields are hidden by default, and setVisible ignores the value.
     */
    override fun isVisible(user: XdUser): Boolean = false

    override fun setVisible(user: XdUser, value: Boolean) {
    }

    override fun setIssueValue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean = false

    override fun isAggregateable(): Boolean = false

    override fun getIssueRange(leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? =
            null

    /**
     * Tries every left and right pair, so 2 left and 3 right bounds give up to 6 ranges. Only
     * non-null ranges are counted and unioned. The count is passed after each one, so
     * assertMaxValues can abort midway. Empty lists give an empty query, not null.
     */
    override fun getIssueRange(leftBound: List<IFieldValue<*>>, rightBound: List<IFieldValue<*>>, context: IContext, me: XdUser, assertMaxValues: (Int) -> Unit): XdQuery<XdIssue>? {
        var valuesAmount = 0
        var issues: XdQuery<XdIssue> = XdIssue.emptyQuery()
        for (lowValue in leftBound) {
            for (highValue in rightBound) {
                val range = getIssueRange(lowValue, highValue, context, me)
                if (range != null) {
                    valuesAmount += 1
                    assertMaxValues(valuesAmount)
                    issues = issues union range
                }
            }
        }

        return issues

    }

    override fun matchesIssueRange(issue: XdIssue, leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: IContext, me: XdUser): Boolean? =
            null

    /**
     * Being final, this always resolves a null direction before doSort runs, so overrides only
     * ever see a concrete direction.
     */
    final override fun sort(issues: XdQuery<XdIssue>, ascDirection: Boolean?): XdQuery<XdIssue> =
            doSort(issues, ascDirection ?: isDefaultAscSorting())

    /**
     * By default the query keeps its order.
     */
    protected open fun doSort(issues: XdQuery<XdIssue>, asc: Boolean): XdQuery<XdIssue> = issues

    override fun isDefaultAscSorting(): Boolean = true

    override fun getValues(issue: XdIssue, me: XdUser, group: DateGrouping?): Iterable<IFieldValue<*>>? = null

    override fun getUsedValues(issues: XdQuery<XdIssue>, project: XdProject?, me: XdUser, useMeValue: Boolean): Iterable<IFieldValue<*>>? = null

    /**
     * Locale.ROOT keeps the upper-casing independent of the default locale.
     */
    override fun toString(): String = aliases.first().alias.toUpperCase(Locale.ROOT)

    override fun equals(other: Any?): Boolean {
        // Objects that are not BaseField never compare equal, even with the same unique id.
        if (other !is BaseField) return false
        return uniqueId == other.uniqueId
    }

    override fun hashCode(): Int {
        return uniqueId.hashCode()
    }

    override fun isReadOnlyField(): Boolean = false

    override val isPredefined: Boolean get() = false

    override val isPrototyped: Boolean get() = false

    override val customFieldPrototype: Entity? get() = null

    override fun getVisibilityMask(): Int = -1

    override fun getRemoveValueCommandExecutorFactory(context: IContext): ICommandExecutorFactory? =
            null

    override fun canRemoveInProject(project: XdProject?): Boolean = true

    override fun getAddValueCommandExecutorFactory(context: IContext): ICommandExecutorFactory? = null

    /**
     * With no command type any field matches. For any given type, only multivalue fields match.
     */
    override fun matchesCommandType(commandType: PredefinedCommandType?): Boolean = commandType == null || isMultivalue

    override fun getValueRenderer(): FieldValueRenderer? = null

    /**
     * Whether the field takes the value for the projects; a predefined value tells it itself.
     */
    open fun acceptsFieldValue(context: IContext, activity: IContext.Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean =
            value is PredefinedFieldValue && value.acceptsPredefinedField(context, activity, projects, this)

    /**
     * The projects in which the field is hidden from the user, so that a query on it leaves them
     * out.
     */
    open fun getPrivateProjects(filterField: IFieldValue<*>? = null): Collection<XdProject> = emptyList()

    /**
     * Whether a query with the value in the field itself tells resolved from unresolved issues, so
     * that the setting to show unresolved issues only does not apply.
     */
    open fun isIgnoreUnresolvedSetting(value: IFieldValue<*>?): Boolean = false

    companion object {

        // Null values come first; values with a null name compare as an empty name.
        val DEFAULT_COMPARATOR = Comparator<IFieldValue<*>?> { left, right -> when {
            // Two nulls are equal and a single null sorts first. For names "b" and null, the
            // comparison is "b" against "", which is positive, so the null-named value comes
            // first.
            left == null -> if (right == null) 0 else -1
            right == null -> 1
            else -> (left.name ?: "").compareTo(right.name ?: "")
        }}
        /**
         * The bean is fetched from the service locator on every lookup rather than held.
         */
        private fun getCategoryTreeKey() = ServiceLocator.getBean("categoryTreeKey") as CategoryTreeKey
        /**
         * Walks the prefix tree along the characters of alias. If that path exists, it takes the
         * first node there that passes the predicate. It returns null when the path is missing or
         * no node matches.
         */
        fun findCategoryField(alias: String, predicate: (BaseFieldNode<*>) -> Boolean): IField? {
            val p = asWebrPredicate(predicate)
                val baseField = prefixTrees.read(getCategoryTreeKey()) { prefixTree: PrefixIterable<BaseFieldNode<*>> ->
                    val i = prefixTree.prefixIterator()
                    if (i.move(charIterableFactory.createCharSequenceIterable(alias))) {
                        i.getValues(p).firstOrNull()
                    } else
                        null
                }
            return baseField?.field
        }

        /**
         * Collects the values below the tree's starting position and drops null nodes and null
         * fields. A field reached through several nodes appears once.
         */
        fun findCategoryFields(predicate: (BaseFieldNode<*>) -> Boolean): Sequence<IField> {
            val p = asWebrPredicate(predicate)
            return prefixTrees.read(getCategoryTreeKey()) { prefixTree: PrefixIterable<BaseFieldNode<*>> ->
                val iterator = prefixTree.prefixIterator()
                iterator.getDescendantValues(p)
                    .mapNotNull { it?.field }
                    .distinct()
            }
        }

        /**
         * Adapts the lambda to IPredicate, rejecting anything that is not a BaseFieldNode before
         * the lambda is called.
         */
        private fun asWebrPredicate(predicate: (BaseFieldNode<*>) -> Boolean) = IPredicate { given ->
            given is BaseFieldNode<*> && predicate(given)
        }
    }
}
