// Stands in for the web framework's REST ordering: one field and its sort order.
package jetbrains.mps.webr.rpc.rest.json.common.runtime

enum class SortOrder { ASCENDING, DESCENDING, DEFAULT }

data class OrderBy(val field: String, val order: SortOrder)
