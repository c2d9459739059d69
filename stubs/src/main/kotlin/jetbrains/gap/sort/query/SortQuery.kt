// Stands in for the REST library's parser of the `orderBy` request parameter: fields with their sort orders.
package jetbrains.gap.sort.query

enum class SortOrder { ASCENDING, DESCENDING, DEFAULT }

/**
 * A parsed sort expression such as `name asc,created desc` (or `name:asc`): a comma-separated list
 * of field paths, each optionally followed by `asc` or `desc`.
 */
class SortQuery private constructor(val orderBy: List<Pair<String, SortOrder>>) {
    companion object {
        fun parse(expression: String): SortQuery {
            val items = expression.split(',').map { it.trim() }
            if (items.any { it.isEmpty() }) throw IllegalArgumentException("Empty sort item in '$expression'")
            return SortQuery(items.map { item ->
                val parts = item.split(Regex("[\\s:]+"))
                if (parts.size > 2) throw IllegalArgumentException("Can't parse sort item '$item'")
                val order = when (parts.getOrNull(1)?.lowercase()) {
                    null -> SortOrder.DEFAULT
                    "asc" -> SortOrder.ASCENDING
                    "desc" -> SortOrder.DESCENDING
                    else -> throw IllegalArgumentException("Unknown sort order '${parts[1]}' in '$item'")
                }
                parts[0] to order
            })
        }
    }
}
