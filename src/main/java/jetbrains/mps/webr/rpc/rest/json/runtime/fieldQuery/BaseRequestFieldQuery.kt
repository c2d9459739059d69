/*
 * Reads paging, search, field selection and ordering from a servlet request once, at construction,
 * and exposes them as a FieldQuery. Subclasses supply the parameter names. The fields expression
 * becomes a FieldNode tree. Its top-level names answer isSelected, and its children seed a
 * ChildFieldQuery for each nested level. Malformed fields or orderBy text throws from the
 * constructor, while malformed numbers quietly fall back to defaults.
 */
package jetbrains.mps.webr.rpc.rest.json.runtime.fieldQuery

import javax.servlet.http.HttpServletRequest

import jetbrains.gap.fields.query.FieldNode
import jetbrains.gap.fields.query.FieldsQuery
import jetbrains.gap.sort.query.SortOrder
import jetbrains.gap.sort.query.SortQuery
import jetbrains.mps.webr.rpc.rest.json.common.runtime.OrderBy

abstract class BaseRequestFieldQuery(
  request: HttpServletRequest,
  defaultTop: Int,
  fieldsQPN: String,
  orderByQPN: String,
  skipQPN: String,
  topQPN: String,
  queryQPN: String
) : FieldQuery {
  override val skip = parseInt(request.getParameter(skipQPN), 0)
  override val top = parseInt(request.getParameter(topQPN), defaultTop)
  override val query = request.getParameter(queryQPN)

  /**
   * This is initialized before ordering, so a bad fields expression throws before orderBy is
   * parsed at all.
   */
  val rootFieldNode = parseFieldsExpression(request.getParameter(fieldsQPN))
  override val ordering = parseOrderBy(request.getParameter(orderByQPN))

  /**
   * An empty selection selects every name and ignores isSelectedByDefault; otherwise only names
   * listed at the top level match.
   */
  override fun isSelected(fieldName: String, isSelectedByDefault: Boolean): Boolean {
    if (rootFieldNode.fields.isEmpty()) {
      return true
    }
    return rootFieldNode.fields.contains(fieldName)
  }

  override fun getSubFieldQuery(subFieldName: String): FieldQuery {
    return ChildFieldQuery(rootFieldNode.getSubFieldQuery(subFieldName))
  }

  companion object {
    @Throws(FieldsExpressionParseException::class)
    fun parseFieldsExpression(fieldsExpression: String?): FieldNode {
      // The value is not trimmed, so a whitespace-only expression reaches the parser instead of
      // meaning no selection.
      @Suppress("FoldInitializerAndIfToElvis")
      if (fieldsExpression == null || fieldsExpression.isEmpty()) {
        return FieldNode(mapOf())
      }
      return try {
        FieldsQuery.parse(fieldsExpression).rootNode
      } catch (e: Exception) {
        throw FieldsExpressionParseException("Can't parse fields expression $fieldsExpression", e)
      }
    }

    @Throws(OrderByParseException::class)
    fun parseOrderBy(orderByExpression: String?): List<OrderBy> {
      // Trimming makes a blank orderBy behave like a missing one, which yields no ordering.
      val orderBy = orderByExpression?.trim()

      @Suppress("FoldInitializerAndIfToElvis")
      if (orderBy == null || orderBy.isEmpty()) {
        return emptyList()
      }
      val sortQuery: SortQuery = try {
        SortQuery.parse(orderBy)
      } catch (e: Exception) {
        throw OrderByParseException("Can't parse orderBy $orderBy", e)
      }
      // Each parsed entry maps one-to-one onto the runtime SortOrder, and the exhaustive when
      // covers every library constant.
      return sortQuery.orderBy.map { (field, sortOrder) ->
        OrderBy(
          field,
          when (sortOrder) {
            SortOrder.ASCENDING -> jetbrains.mps.webr.rpc.rest.json.common.runtime.SortOrder.ASCENDING
            SortOrder.DESCENDING -> jetbrains.mps.webr.rpc.rest.json.common.runtime.SortOrder.DESCENDING
            SortOrder.DEFAULT -> jetbrains.mps.webr.rpc.rest.json.common.runtime.SortOrder.DEFAULT
          }
        )
      }
    }

    /**
     * A missing or non-numeric value falls back to the default: $skip=abc gives 0, and an absent
     * $top gives defaultTop.
     */
    private fun parseInt(parameter: String?, defaultValue: Int): Int {
      return try {
        parameter?.toInt() ?: defaultValue
      } catch (e: NumberFormatException) {
        defaultValue
      }
    }
  }
}
