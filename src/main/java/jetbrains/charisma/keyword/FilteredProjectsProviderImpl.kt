package jetbrains.charisma.keyword

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.api.parser.Parser
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.parser.impl.ParseResultImpl
import org.springframework.stereotype.Component

/**
 * The projects that hold every issue the query finds in the folders; none when the query does not
 * limit them.
 */
@Component("filteredProjectsProvider")
class FilteredProjectsProviderImpl : FilteredProjectsProvider {
    override fun getPositiveProjects(folders: Iterable<XdIssueFolder>?, query: String, context: IContext): Iterable<XdProject> {
        val parser = ServiceLocator.getBean("parser") as Parser
        val result = parser.parse(folders?.toList(), query, context) as? ParseResultImpl ?: return emptyList()
        return result.root.positiveProjects().orEmpty()
    }
}
