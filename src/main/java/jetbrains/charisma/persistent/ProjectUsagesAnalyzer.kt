/*
 * Contract for a component that reports the usages of a given project.
 */
package jetbrains.charisma.persistent

interface ProjectUsagesAnalyzer {
    fun getUsages(project: Project): Collection<ProjectUsage>
}
