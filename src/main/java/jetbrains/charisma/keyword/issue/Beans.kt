/*
 * Looks up the bean named "issueIdCache" from the service locator on every read and casts it to
 * `IssueIdCache`.
 */
package jetbrains.charisma.keyword.issue

import jetbrains.charisma.service.IssueIdCache
import jetbrains.springframework.configuration.runtime.ServiceLocator

val issueIdCache: IssueIdCache
    get() = ServiceLocator.getBean("issueIdCache") as IssueIdCache
