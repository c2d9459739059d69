/*
 * Keeps link prototype registration and the association cache in step with creation, change and
 * deletion of XdIssueLinkPrototype entities. Every hook does nothing until the application state
 * is later than APP_LIFECYCLE_START. Additions register the prototype and removals unregister it,
 * and both then rebuild the cache. Updates only rebuild the cache. The synchronous removal hook
 * clears the removed prototype's issue links.
 */
package jetbrains.charisma.persistent.link

import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.config.applicationStateHolder
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import jetbrains.youtrack.persistent.listeners.SelfRegisteredXdListener

import jetbrains.charisma.persistent.issueLinkPrototypeService
import jetbrains.charisma.persistent.linkAssociationsCache

import org.springframework.stereotype.Component

@Component
open class LinkPrototypeCacheListener : SelfRegisteredXdListener<XdIssueLinkPrototype>() {

    /**
     * Read from the application state holder on each event, so the check follows the state as it
     * changes at run time.
     */
    private val isCorrectStage: Boolean
        get() = applicationStateHolder.get().isLaterThan(ApplicationState.APP_LIFECYCLE_START)

    override fun addedAsync(added: XdIssueLinkPrototype) {
        if (!isCorrectStage) return
        IssueLinkPrototypeRegisterUtil.registerPrototype(added)
        linkAssociationsCache.refresh()
    }

    override fun updatedAsync(old: XdIssueLinkPrototype, current: XdIssueLinkPrototype) {
        if (!isCorrectStage) return
        linkAssociationsCache.refresh()
    }

    override fun removedSync(removed: XdIssueLinkPrototype) {
        if (!isCorrectStage) return
        issueLinkPrototypeService.clearIssueLinks(removed)
    }

    override fun removedAsync(removed: XdIssueLinkPrototype) {
        if (!isCorrectStage) return
        IssueLinkPrototypeRegisterUtil.unregisterPrototype(removed)
        linkAssociationsCache.refresh()
    }
}
