package jetbrains.charisma.persistent.sortOrder

/**
 * A search query that finds what both queries find; a blank query adds nothing.
 */
fun joinQueries(query: String, subQuery: String): String {
    val parts = listOf(query, subQuery).map { it.trim() }.filter { it.isNotEmpty() }
    return if (parts.size < 2) parts.firstOrNull() ?: "" else parts.joinToString(" ") { "($it)" }
}
