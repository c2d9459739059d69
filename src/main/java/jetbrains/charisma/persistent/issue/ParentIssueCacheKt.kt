/*
 * Exposes the ParentIssueCache bean, looking it up in the ServiceLocator on every access.
 */
@file:JvmName("ParentIssueCacheKt")

package jetbrains.charisma.persistent.issue

import jetbrains.springframework.configuration.runtime.ServiceLocator

val parentIssueCache: ParentIssueCache
    get() = ServiceLocator.getBean("parentIssueCache") as ParentIssueCache
