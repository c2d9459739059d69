/*
 * Answers issue-search questions for custom fields whose values are elements of a bundle:
 * filtering, range queries, sorting, assigning values and listing the values in use.
 * ParserBundleField sends key lookup and value filtering to the subclass's customFieldType. It
 * builds range queries from each element's bundle and its ordinal. Multi-bound ranges are grouped
 * per bundle: the query is either a union of exact-element queries or a union of ordinal-interval
 * queries. Subclasses supply customFieldType and selectValues, which getUsedValues needs.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.complex.common.BundleCustomFieldType
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.complex.common.XdFieldComparator
import jetbrains.charisma.customfields.parser.baseCustomFieldValueComparator
import jetbrains.charisma.customfields.parser.EmptyCustomFieldValue
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.keyword.OpenRangeFieldValue
import jetbrains.charisma.main.size
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.exodus.query.LinkEqual
import jetbrains.exodus.query.LinksEqualDecorator
import jetbrains.exodus.query.SortByLinkProperty
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.parser.api.PrefixIterableKey

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.query.toList
import kotlinx.dnq.query.union
import kotlinx.dnq.util.getDBName

abstract class ParserBundleField(customFieldPrototype: XdCustomFieldPrototype) : CategorizedCustomField(customFieldPrototype) {
    /**
     * Narrowed to a bundle type so that getKey, getTreeKeys and filterByValue can be delegated to
     * it.
     */
    protected abstract override val customFieldType: BundleCustomFieldType<*, *>

    final fun getKey(): PrefixIterableKey<out BaseFieldValue<out XdField>> = customFieldType.getKey()

    override fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> = customFieldType.getTreeKeys()

    override fun supportVisualFiltering(): Boolean = true

    /**
     * A GroupField builds its own query. A single bundle value is matched against all issues. Any
     * other value falls back to the parent class.
     */
    override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? = when {
        value is GroupField -> value.filter(prototype)
        value is BundleCustomFieldValue<*> -> customFieldType.filterByValue(XdIssue.all(), prototype, value.fieldValue)
        else -> super.filter(value, context, me)
    }


    /**
     * Group-archived values are always accepted. For one to four projects, each project is asked
     * whether it uses the value. An empty list or a longer one is compared against the projects
     * that use the value, fetched in one call.
     */
    override fun acceptsFieldValue(context: IContext, activity: IContext.Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean = when {
        value is GroupArchivedFieldValue -> true
        value !is BundleCustomFieldValue<*> -> super.acceptsFieldValue(context, activity, projects, value)
        else ->
            when (projects.size) {
                in 1..4 -> {
                    val sequence = projects.filter { value.isProjectUsingValue(it, prototype) }
                    acceptsFieldValue(sequence.toSet())
                }
                else -> {
                    acceptsFieldValue(projects.toList(), value.getProjectsUsingValue(prototype))
                }
            }

    }

    /**
     * Two bundle values compare through XdFieldComparator. A mixed pair, or a pair of non-bundle
     * values, uses the base comparator.
     */
    override fun getFieldValuesComparator(): Comparator<IFieldValue<*>> =
            Comparator { value1, value2 ->
                if (value1 is BundleCustomFieldValue<*> && value2 is BundleCustomFieldValue<*>)
                    XdFieldComparator.compare(value1.fieldValue, value2.fieldValue)
                else {
                    baseCustomFieldValueComparator.compare(value1, value2)
                }
            }

    /**
     * Returns null unless both bounds are bundle values from the same bundle.
     */
    override fun getIssueRange(leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        val range = getRange(leftBound, rightBound) ?: return null
        return getRangeQuery(range.first, range.second, range.third)
    }

    /**
     * Each bound list may hold values from several bundles. For each bundle the lowest left
     * ordinal and the highest right ordinal are kept. For example, a left list with ordinals 3 and
     * 1 in bundle B and a right list with ordinal 5 in B give the range 1..5 for B.
     */
    override fun getIssueRange(leftBound: List<IFieldValue<*>>, rightBound: List<IFieldValue<*>>, context: IContext, me: XdUser, assertMaxValues: (Int) -> Unit): XdQuery<XdIssue>? {
        val leftBundlesSet = HashMap<XdBundle<*>, Int>()
        var leftBoundIsOpen = false
        var rightBoundIsOpen = false
        var allEnums = true

        leftBound.forEach {
            if (it is OpenRangeFieldValue) {
                leftBoundIsOpen = true
            }
            val rangeEnd = getRangeEnd(it) ?: return@forEach
            val bundle = rangeEnd.first

            // Only left-bound bundles decide allEnums, so right-only bundles cannot cancel the
            // enumeration path.
            if (bundle !is XdEnumFieldsBundle) allEnums = false

            val (_, ordinal) = rangeEnd

            val r = leftBundlesSet[bundle]
            if (r == null || ordinal < r) {
                leftBundlesSet[bundle] = ordinal
            }
        }

        val rightBundlesSet = HashMap<XdBundle<*>, Int>()

        rightBound.forEach {
            if (it is OpenRangeFieldValue) {
                rightBoundIsOpen = true
            }
            val rangeEnd = getRangeEnd(it) ?: return@forEach
            val bundle = rangeEnd.first
            val (_, ordinal) = rangeEnd

            val r = rightBundlesSet[bundle]
            if (r == null || ordinal > r) {
                rightBundlesSet[bundle] = ordinal
            }
        }

        // With both sides open, the query has no bundle restriction and spans every ordinal.
        if (rightBoundIsOpen && leftBoundIsOpen) return getRangeQuery(null, null, null)

        // When one side is open, each bundle known only from the closed side gets the extreme
        // ordinal on the open side. For example, right open with B→2 on the left makes B→MAX_VALUE
        // on the right, so the range is 2..MAX_VALUE.
        if (rightBoundIsOpen) {
            addOpenBounds(leftBundlesSet, rightBundlesSet, Int.MAX_VALUE)
        } else if (leftBoundIsOpen) {
            addOpenBounds(rightBundlesSet, leftBundlesSet, Int.MIN_VALUE)
        }

        // If either side still names no bundle, no range can be formed.
        if (rightBundlesSet.isEmpty() || leftBundlesSet.isEmpty()) return null

        // Counted over left-bound bundles only; this total is what assertMaxValues checks.
        val totalEnumValues = leftBundlesSet.keys.sumOf { it.elementsCount }

        // Only consider enums if there are less options than 'maxValue'
        val proceedWithValues = if (allEnums) {
            // A throwing assertMaxValues becomes false here, so too many enum elements switch to
            // interval queries instead of failing.
            kotlin.runCatching { assertMaxValues(totalEnumValues) }.isSuccess
        } else false

        var initialValue: XdQuery<XdIssue> = XdIssue.emptyQuery()

        var values = 0
        val prototypeId = prototype.id

        // Bundles that appear only on the left side contribute nothing.
        return leftBundlesSet.entries.fold(initialValue) { o, entry ->
            val bundle = entry.key
            val r = rightBundlesSet[bundle] ?: return@fold o
            val l = entry.value

            if (proceedWithValues) {

                (bundle as XdFieldBundle).children.toList().fold(o) f2@{ o, it ->
                    val (realL, realR) = getOrderedPair(l, r)
                    if (it.ordinal !in realL..realR) {
                        return@f2 o
                    }

                    o union XdIssue.query(LinkEqual(prototypeId, it.entity))
                }
            } else {
                // Each bundle interval counts against the limit. Unlike the enum check above, an
                // exception here leaves the method.
                ++values
                assertMaxValues(values)
                // Reorders the bounds, so a reversed pair such as 7 and 2 still gives 2..7.
                val (realL, realR) = getOrderedPair(l, r)
                o union getRangeQuery(bundle, realL, realR)
            }
        }
    }

    /**
     * putIfAbsent keeps a bound the target side already has.
     */
    private fun addOpenBounds(source: HashMap<XdBundle<*>, Int>, target: HashMap<XdBundle<*>, Int>, value: Int) {
        source.keys.forEach {
            target.putIfAbsent(it, value)
        }
    }

    /**
     * A null bundle matches values from any bundle. A null bound becomes Int.MIN_VALUE or
     * Int.MAX_VALUE, so the interval is inclusive and open on that side.
     */
    private fun getRangeQuery(bundle: XdBundle<*>?, left: Int?, right: Int?): XdQuery<XdIssue> {
        val prototypeId = prototype.id
        val l = left ?: Int.MIN_VALUE
        val r = right ?: Int.MAX_VALUE
        return bundle?.let {
            XdIssue.query(
                    LinksEqualDecorator(prototypeId, XdField::bundle eq it, XdField.entityType) and
                            LinksEqualDecorator(prototypeId, (l..r) contains XdField::ordinal, XdField.entityType))
        } ?: XdIssue.query(LinksEqualDecorator(prototypeId, (l..r) contains XdField::ordinal, XdField.entityType))
    }

    /**
     * Yields null for non-bundle values and for elements without a bundle, so callers skip them.
     */
    private fun getRangeEnd(rangeBound: IFieldValue<*>): Pair<XdBundle<*>, Int>? {
        if (rangeBound !is BundleCustomFieldValue<*>) return null

        val fieldValue = rangeBound.fieldValue
        val bundle = fieldValue.bundle ?: return null
        return Pair(bundle, fieldValue.ordinal)
    }

    /**
     * Sorts issues by the ordinal of the linked value stored under the prototype id.
     */
    override fun doSort(issues: XdQuery<XdIssue>, asc: Boolean): XdQuery<XdIssue> {
        val propertyName = prototype.id
        return issues.query(SortByLinkProperty(null, customFieldType.valueType, XdField::ordinal.getDBName(), propertyName, asc))
    }

    /**
     * A bundle value is refused when the issue's project field is not bundle-backed or its bundle
     * lacks the element. Null and other values go straight to the parent class.
     */
    override fun setIssueValue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean {
        if (value is BundleCustomFieldValue<*>) {
            val projectCustomField = prototype.getProjectCustomField(issue.project)
            val field = projectCustomField as? XdBundleProjectCustomField ?: return false
            if (!field.bundle.children.contains(value.fieldValue)) {
                return false
            }
        }
        return super.setIssueValue(issue, value, context, me)
    }

    /**
     * A null right bundle never equals the left one, so that case also returns null.
     */
    protected fun getRange(leftBound: IFieldValue<*>?, rightBound: IFieldValue<*>?): Triple<XdBundle<*>, Int, Int>? {
        if (leftBound !is BundleCustomFieldValue<*> || rightBound !is BundleCustomFieldValue<*>) return null

        val leftField = leftBound.fieldValue
        val rightField = rightBound.fieldValue

        val leftBundle = leftField.bundle ?: return null
        val rightBundle = rightField.bundle

        if (leftBundle != rightBundle) return null

        val (l, r) = getOrderedPair(leftField.ordinal, rightField.ordinal)
        return Triple(leftBundle, l, r)
    }

    /**
     * Equal inputs return the same pair either way.
     */
    private fun getOrderedPair(l: Int, r: Int): Pair<Int, Int> = if (l < r) {
        l to r
    } else {
        r to l
    }

    /**
     * Collects empty-value keywords first, then keywords for the values actually set. Values are
     * sorted by ordinal within one project and by name otherwise, since ordinals from different
     * bundles are not comparable.
     */
    override fun getUsedValues(issues: XdQuery<XdIssue>, project: XdProject?, me: XdUser, useMeValue: Boolean): Iterable<IFieldValue<*>>? {
        val emptyValueIssues = customFieldType.filterByValue(issues, prototype, null)

        val emptyValueProjects = emptyValueIssues.mapDistinct(XdIssue::project)

        // Keeps only the prototype's project fields that belong to projects which have issues with
        // no value.
        val prototypeProjects = prototype.instances.intersect(emptyValueProjects.flatMapDistinct(XdProject::fields))

        val emptyFields = prototypeProjects
                .asIterable()
                .mapNotNull {
                    // A project field the user cannot read yields no empty-value keyword.
                    if (!it.isAccessible(Operation.READ, me)) {
                        return@mapNotNull null
                    }

                    EmptyCustomFieldValue.findKeyWord(prefixTrees, it)
                }
        // Values are read only from issues that have one, so the empty case is not counted twice.
        val issuesWithValues = issues.exclude(emptyValueIssues)
        val sortProperty = if (project != null) XdField::ordinal else XdField::name
        val values = selectValues(issuesWithValues).sortedBy(sortProperty)

        val nonEmptyFields = values.asIterable().mapNotNull { BundleCustomFieldValue.findKeyWord(prefixTrees, it, getKey()) }

        return emptyFields + nonEmptyFields
    }

    /**
     * Supplies the distinct bundle elements set on the given issues; getUsedValues sorts and turns
     * them into keywords.
     */
    protected abstract fun selectValues(issues: XdQuery<XdIssue>): XdQuery<XdField>
}
