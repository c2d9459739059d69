/*
 * Exposes the project an implementer matches, as a nullable XdProject.
 */
package jetbrains.charisma.keyword

import jetbrains.youtrack.core.persistent.issue.XdProject

interface ProjectContextual {
    fun getMatchingProject(): XdProject?
}
