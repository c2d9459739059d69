/*
 * Binds the base request parsing to the fields, orderBy, $skip, $top and query parameters.
 * Sub-fields named in pagePropagatedFields inherit the request's skip and top as fallbacks.
 */
package jetbrains.mps.webr.rpc.rest.json.runtime.fieldQuery

import javax.servlet.http.HttpServletRequest

class RequestFieldQuery @JvmOverloads constructor(
  request: HttpServletRequest,
  defaultTop: Int = -1,
  /**
   * paged fields that should propagate incoming $skip/$top parameters
   */
  val pagePropagatedFields: Set<String> = setOf()
) : BaseRequestFieldQuery(
  request,
  defaultTop,
  FIELDS_PARAM,
  ORDER_BY_PARAM,
  SKIP_QUERY_PARAM,
  TOP_QUERY_PARAM,
  QUERY_QUERY_PARAM
) {

  override fun getSubFieldQuery(subFieldName: String): FieldQuery {
    return if (pagePropagatedFields.contains(subFieldName)) {
      // Node-level paging still wins. For example, ?$skip=20&$top=10 gives a listed field 20 and
      // 10 unless its node sets its own, while unlisted fields get 0 and -1.
      ChildFieldQuery(rootFieldNode.getSubFieldQuery(subFieldName), skip, top)
    } else {
      super.getSubFieldQuery(subFieldName)
    }
  }

  companion object {
    const val FIELDS_PARAM = "fields"
    const val ORDER_BY_PARAM = "orderBy"
    const val SKIP_QUERY_PARAM = "\$skip"
    const val TOP_QUERY_PARAM = "\$top"
    const val TOTAL_FIELD_NAME = "total"
    const val QUERY_QUERY_PARAM = "query"
  }
}
