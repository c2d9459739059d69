/*
 * Spring service that gathers a project's usages by asking each injected ProjectUsagesAnalyzer in
 * turn and concatenating their results.
 */
package jetbrains.charisma.persistent

import javax.inject.Inject

import org.springframework.stereotype.Service

@Service
class ProjectUsagesProvider {
    @Inject
    var analyzers: Collection<ProjectUsagesAnalyzer> = emptyList()

    /**
     * Results keep analyzer order and are not deduplicated; if no analyzers are injected, the
     * returned list is empty.
     */
    fun getProjectUsages(project: Project): Iterable<ProjectUsage> {
        val result = mutableListOf<ProjectUsage>()
        for (analyzer in analyzers) {
            result.addAll(analyzer.getUsages(project))
        }
        return result
    }
}
