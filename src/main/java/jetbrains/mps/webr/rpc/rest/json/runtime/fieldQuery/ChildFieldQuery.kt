/*
 * Answers FieldQuery for a nested level of the fields tree. Paging comes from the node first and
 * falls back to the constructor values. Deeper levels wrap their child node without passing that
 * fallback on.
 */
package jetbrains.mps.webr.rpc.rest.json.runtime.fieldQuery

import jetbrains.gap.fields.query.FieldNode
import jetbrains.mps.webr.rpc.rest.json.common.runtime.OrderBy

/**
 * [FieldQuery] implementation derived from [node] with possible page propagation
 */
class ChildFieldQuery(
  val node: FieldNode,
  private val _skip: Int = 0,
  private val _top: Int = -1
) : FieldQuery {
  override val skip: Int
    get() = node.skip ?: _skip

  override val top: Int
    get() = node.top ?: _top

  /**
   * Since && binds first, an empty field list defers to the caller's default, and a listed name
   * always matches.
   */
  override fun isSelected(fieldName: String, isSelectedByDefault: Boolean): Boolean =
    isSelectedByDefault && node.fields.isEmpty() || node.fields.contains(fieldName)

  override fun getSubFieldQuery(subFieldName: String): FieldQuery = ChildFieldQuery(node.getSubFieldQuery(subFieldName))
}
