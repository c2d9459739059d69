package jetbrains.charisma.parser.search

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.parser.Parser
import jetbrains.youtrack.context.contextFactory
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull
import jetbrains.youtrack.parser.impl.AndNode
import jetbrains.youtrack.parser.impl.FieldNode
import jetbrains.youtrack.parser.impl.ParseResultImpl
import mu.KLogging
import org.springframework.stereotype.Component

/**
 * Sets on the issue each single value the query asks for in its own term, e.g. the tag of
 * "tag: Important"; terms of choices, ranges, negations or text are left as they are.
 */
@Component("issueQuerySatisfier")
class IssueQuerySatisfierImpl : IssueQuerySatisfier {

    override fun makeIssueSatisfyQuery(issue: XdIssue, query: String, contextFolders: Iterable<XdIssueFolder>) {
        val me = xdLoggedInUserOrNull ?: return
        val context = contextFactory.createContext()
        context.selectedIssues = listOf(issue)
        val parser = ServiceLocator.getBean("parser") as Parser
        val result = parser.parse(contextFolders.toList(), query, context) as? ParseResultImpl ?: return
        val terms = (result.root as? AndNode)?.children ?: listOf(result.root)
        for (term in terms) {
            val choice = (term as? FieldNode)?.choices?.singleOrNull()?.takeIf { it.rangeEnd == null } ?: continue
            if (!choice.field.setIssueValue(issue, choice.value, context, me)) {
                logger.debug { "${choice.field.presentation} is not set to ${choice.value.name} on ${issue.idReadable}" }
            }
        }
    }

    companion object : KLogging()
}
