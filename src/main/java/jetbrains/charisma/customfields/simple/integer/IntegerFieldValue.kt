/*
 * Wraps an Int as a parser field value presented as its decimal string, and turns two query bounds
 * into a numeric interval for range searches.
 */
package jetbrains.charisma.customfields.simple.integer

import jetbrains.charisma.customfields.simple.common.persistence.SimpleIssueFieldValue
import jetbrains.charisma.keyword.OpenRangeFieldValue
import jetbrains.youtrack.api.parser.IFieldValue

open class IntegerFieldValue(value: Int, description: String) : SimpleIssueFieldValue<Int>(value, value.toString(), description, 0) {
  companion object {

    /**
     * Returns null unless each bound is an IntegerFieldValue or an open bound. Reversed bounds are
     * swapped, so 9 and 2 become (2, 9).
     */
    fun getRange(leftBound: IFieldValue<*>, rightBound: IFieldValue<*>): Pair<Int, Int>? {
      if ((leftBound !is IntegerFieldValue && leftBound !is OpenRangeFieldValue) || (rightBound !is IntegerFieldValue && rightBound !is OpenRangeFieldValue)) {
        return null
      }
      // an open bound stretches to the end of the Int range
      val left = (leftBound as? IntegerFieldValue)?.fieldValue?.toInt() ?: Int.MIN_VALUE
      val right = (rightBound as? IntegerFieldValue)?.fieldValue?.toInt() ?: Int.MAX_VALUE
      return if (left > right) Pair(right, left) else Pair(left, right)
    }
  }
}
