package jetbrains.youtrack.api.service

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.issue.XdIssue

/**
 * Finds an issue by its id; null when there is none.
 */
interface IssueByIdProvider {
    fun getIssueById(id: String?): XdIssue?
}

val issueByIdProvider: IssueByIdProvider
    get() = ServiceLocator.getBean("issueByIdProvider") as IssueByIdProvider
