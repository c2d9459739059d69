/*
 * Memoizes user sets computed for a custom field prototype and a list of projects. They are keyed
 * first by the prototype's entity id and then by the projects' ids joined into one string.
 */
package jetbrains.charisma.customfields.security

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.persistent.gapContextLazyNullable
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import org.springframework.stereotype.Component

@Component("perRequestCustomFieldsCache")
@LocalScoped
class PerRequestCustomFieldsCache {
    /**
     * When this delegate yields null, the getter below builds a fresh cache on each access, so
     * nothing is reused between calls.
     */
    private val perRequestCache: CustomFieldsCache? by gapContextLazyNullable { CustomFieldsCache() }
    private val customFieldsCache: CustomFieldsCache
        get() = perRequestCache ?: CustomFieldsCache()

    fun gerOrPutUsersForPrototype(prototype: XdCustomFieldPrototype,
                                  projects: Iterable<XdProject>,
                                  calculate: () -> Set<XdUser>): Set<XdUser> {
        val projectsToValues = customFieldsCache.prototypeToUsers.getOrPut(prototype.entityId) { hashMapOf() }
        // The key follows iteration order, so the same projects given in another order are
        // computed again.
        return projectsToValues.getOrPut(projects.joinToString { it.entityId.toString() }) {
            calculate.invoke()
        }
    }
}
