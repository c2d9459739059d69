/*
 * Adapts an integer custom field prototype to the query parser by supplying the tree keys that
 * recognize integer values. It answers exact-value and range queries either as database queries
 * over all issues or as per-issue checks, both delegating to the integer field type. Non-integer
 * values fall back to the inherited handling, open ranges are accepted, and sorting uses the
 * property keyed by the prototype id.
 */
package jetbrains.charisma.customfields.simple.integer

import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.simple.common.integerFieldType
import jetbrains.charisma.customfields.simple.common.persistence.SimpleIssueFieldValueComparator
import jetbrains.exodus.query.SortByProperty
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.PrefixIterableKey
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.query

open class ParserIntegerField(prototype: XdCustomFieldPrototype) : CategorizedCustomField(prototype) {

  override fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> =
          integerFieldType.integerTrees

  override val customFieldType: CustomFieldType<*, *>
    get() = integerFieldType

  override fun getFieldValuesComparator() = SimpleIssueFieldValueComparator

  /**
   * A null value yields the keyword for 0 with an empty description.
   */
  override fun findKeyWord(it: Any?, grouping: DateGrouping?) = IntegerFieldValue(it as Int? ?: 0, "")

  override fun acceptsFieldValue(context: IContext, activity: IContext.Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean {
    return when (value) {
      is IntegerFieldValue -> true
      else -> super.acceptsFieldValue(context, activity, projects, value)
    }
  }

  override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? =
          if (value is IntegerFieldValue)
            integerFieldType.filterIssues(XdIssue.all(), prototype, value.fieldValue as Int)
          else
            super.filter(value, context, me)

  override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? =
          if (value is IntegerFieldValue) {
            val issueValue: Int? = integerFieldType.getValue(issue, prototype)
            // An empty field never matches; otherwise the Int values are compared, so an issue
            // value of 5 matches a query for 5.
            issueValue != null && issueValue == value.fieldValue.toInt()
          } else
            super.matchesIssue(issue, value, context, me)

  override fun getIssueRange(leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? =
          IntegerFieldValue.getRange(leftBound, rightBound)?.let {
            integerFieldType.rangeFilterIssues(XdIssue.all(), prototype as XdAbstractCustomFieldPrototype,
                    it.first as Int,
                    it.second as Int)
          }

  override fun matchesIssueRange(issue: XdIssue, leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: IContext, me: XdUser): Boolean? =
          IntegerFieldValue.getRange(leftBound, rightBound)?.let {
            // Inclusive at both ends, so bounds 2 and 9 match the values 2 and 9. The result is
            // null when the issue has no value or the bounds are unusable.
            integerFieldType.getValue(issue, prototype)?.let { value: Int -> value in (it.first..it.second) }
          }

  override fun acceptsOpenRange(): Boolean = true

  override fun doSort(issues: XdQuery<XdIssue>, asc: Boolean) =
          issues.query(SortByProperty(null, prototype.id, asc))
}
