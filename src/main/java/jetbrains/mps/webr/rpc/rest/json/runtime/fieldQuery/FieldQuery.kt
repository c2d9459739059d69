/*
 * Decides which fields to render at one nesting level and carries that level's paging, search text
 * and ordering. By default skip is 0, top is -1, and there is no query and no ordering.
 */
package jetbrains.mps.webr.rpc.rest.json.runtime.fieldQuery

import jetbrains.mps.webr.rpc.rest.json.common.runtime.OrderBy

interface FieldQuery {
  fun isSelected(fieldName: String, isSelectedByDefault: Boolean): Boolean
  fun getSubFieldQuery(subFieldName: String): FieldQuery

  val skip: Int
    get() = 0

  val top: Int
    get() = -1

  val query: String?
    get() = null

  val ordering: List<OrderBy>
    get() = emptyList()
}
