/*
 * Looks up the two usage-cache beans by name through the service locator and gives entities a
 * shorthand for their local id.
 */
package jetbrains.charisma.persistent.usages

import jetbrains.springframework.configuration.runtime.ServiceLocator
import kotlinx.dnq.XdEntity

fun getTagUsagesCache() = ServiceLocator.getBean("tagUsagesCache") as TagUsagesCache

val userGroupUsagesCache get() = ServiceLocator.getBean("userGroupUsagesCache") as UserGroupUsagesCache

val XdEntity.localId: Long get() = entityId.localId
