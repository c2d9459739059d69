/*
 * Keeps cached permission data in step with custom field setup by clearing caches when related
 * entities change. Once the service locator has finished initialising, this Spring component
 * registers three asynchronous entity listeners on the shared transient changes multiplexer.
 * Adding, removing or updating a project custom field, or updating a field prototype, clears the
 * whole security cache. For a user bundle, which cache is cleared depends on which properties
 * changed: the security cache or allCustomFieldsCache.
 */
package jetbrains.charisma.customfields.security

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import jetbrains.springframework.configuration.runtime.ServiceLocatorListener
import jetbrains.youtrack.security.securityCacheContainer
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.listener.addListener
import kotlinx.dnq.util.hasChanges
import mu.KLogging
import org.springframework.stereotype.Component

@Component("userPermissionsCacheInvalidateListener")
class UserPermissionsCacheInvalidationListener(private val changesMultiplexer: TransientChangesMultiplexer) : ServiceLocatorListener {

    /**
     * Any change to a project custom field, including its creation or removal, clears the entire
     * security cache rather than only the affected project's entries.
     */
    private var listenerProjectCustomField = object : XdEntityListener<XdProjectCustomField> {
        override fun addedAsync(added: XdProjectCustomField) {
            securityCacheContainer.invalidate()
        }

        override fun removedAsync(removed: XdProjectCustomField) {
            securityCacheContainer.invalidate()
        }

        override fun updatedAsync(old: XdProjectCustomField, current: XdProjectCustomField) {
            securityCacheContainer.invalidate()
        }
    }

    /**
     * Only prototype updates are handled; creating or deleting a prototype triggers no
     * invalidation here.
     */
    private var listenerCustomFieldPrototype = object : XdEntityListener<XdCustomFieldPrototype> {
        override fun updatedAsync(old: XdCustomFieldPrototype, current: XdCustomFieldPrototype) {
            securityCacheContainer.invalidate()
        }
    }

    private val userBundleListener = object : XdEntityListener<XdUsersBundle> {
        // A new bundle clears only allCustomFieldsCache and leaves the security cache intact.
        override fun addedAsync(added: XdUsersBundle) {
            allCustomFieldsCache.invalidate()
        }

        // The all-users flag affects permissions; group or individual membership only affects the custom field cache
        override fun updatedAsync(old: XdUsersBundle, current: XdUsersBundle) {
            // The checks are ordered. When the all-users flag changes in the same update as the
            // groups, only the security cache is cleared, and allCustomFieldsCache is left as it
            // is.
            if (old.hasChanges(XdUsersBundle::containsAllUsersGroup)) {
                securityCacheContainer.invalidate()
            } else if (old.hasChanges(XdUsersBundle::groups) || old.hasChanges(XdUsersBundle::individuals)) {
                allCustomFieldsCache.invalidate()
            }
        }
    }

    override fun getDependeeNames(): List<String> {
        return emptyList()
    }

    /**
     * The listeners are attached only here, so changes committed before this callback runs do not
     * reach them.
     */
    override fun onAfterInit() {
        logger.debug("Adding listeners to invalidate cached user permissions to project custom fields")
        changesMultiplexer.addListener(XdProjectCustomField, listenerProjectCustomField)
        changesMultiplexer.addListener(XdCustomFieldPrototype, listenerCustomFieldPrototype)
        changesMultiplexer.addListener(XdUsersBundle, userBundleListener)
    }

    companion object : KLogging()
}
