package jetbrains.charisma.persistent.security

import jetbrains.youtrack.core.persistent.user.XdUserGroup

private val wordSeparator = Regex("[\\s\\-_.]+")

/**
 * The groups whose name, or a word of it, starts with [prefix], ignoring case, in their order. A
 * null or blank prefix keeps every group.
 */
fun filterByPrefix(groups: Iterable<XdUserGroup>, prefix: String?): Iterable<XdUserGroup> {
    val normalized = prefix?.trim()?.lowercase()
    if (normalized.isNullOrEmpty()) return groups
    return groups.filter { group -> nameMatchesPrefix(group.name, normalized) }
}

internal fun nameMatchesPrefix(name: String?, lowerCasePrefix: String): Boolean {
    val lowerCaseName = name?.lowercase() ?: return false
    return lowerCaseName.startsWith(lowerCasePrefix) ||
            lowerCaseName.split(wordSeparator).any { it.startsWith(lowerCasePrefix) }
}
