/*
 * Exposes shared application services as top-level properties whose getters look up a bean by name
 * in ServiceLocator on every read and cast it to the expected type. A bean that is missing or has
 * another type therefore fails where it is used, not at startup. The domain name and the GAP store
 * provider are resolved on each call in the same way.
 */
package jetbrains.charisma.main

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import jetbrains.mps.webr.runtime.session.WebrSessionListenerImpl
import jetbrains.mps.webr.userManagement.runtime.SecurityNavigator
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.ring.RingTelemetry
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.gaprest.db.GapStoreProvider
import jetbrains.youtrack.license.ReleaseDateManager
import jetbrains.youtrack.misc.PersistentFileService
import jetbrains.youtrack.persistent.ProjectCloneHandlers
import webr.framework.controller.WebLocalScope

val licenseUpdaters get() = ServiceLocator.getBean("licenseUpdaters") as LicenseUpdaters
val ringTelemetry get() = ServiceLocator.getBean("ringTelemetry") as RingTelemetry
val securityNavigator get() = ServiceLocator.getBean("securityNavigator") as SecurityNavigator
val applicationReleaseDateManager get() = ServiceLocator.getBean("applicationReleaseDateManager") as ReleaseDateManager
val webrSessionListener get() = ServiceLocator.getBean("webrSessionListener") as WebrSessionListenerImpl
val projectCloneHandlers get() = ServiceLocator.getBean("projectCloneHandlers") as ProjectCloneHandlers
val persistentFileService get() = ServiceLocator.getBean("persistentFileService") as PersistentFileService
/**
 * Needs a WebLocalScope container for the current call, and uses "standalone" when the "domain"
 * init parameter is null.
 */
val domainName get() = WebLocalScope.getContainer().getContext().getInitParameter("domain") ?: "standalone"

/**
 * A single shared object that re-reads LegacyStoreContainer.store on each getCurrentStore call, so
 * it always returns whatever store is current.
 */
val gapStoreProvider: GapStoreProvider = object : GapStoreProvider {
    override fun getCurrentStore(): TransientEntityStoreImpl = LegacyStoreContainer.store as TransientEntityStoreImpl
}
