package jetbrains.youtrack.core.persistent

import jetbrains.youtrack.core.persistent.issue.XdProject

/**
 * Finds a project by a short name it has or had.
 */
interface ProjectShortNameResolver {
    fun resolveByShortName(shortName: String?): XdProject?
}
