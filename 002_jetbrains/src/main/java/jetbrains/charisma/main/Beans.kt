package jetbrains.charisma.main

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import jetbrains.mps.webr.runtime.session.WebrSessionListenerImpl
import jetbrains.mps.webr.userManagement.runtime.SecurityNavigator
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.ring.RingTelemetry
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.gaprest.db.GapStoreProvider
import jetbrains.youtrack.license.ReleaseDateManager
import jetbrains.youtrack.persistent.ProjectCloneHandlers
import webr.framework.controller.WebLocalScope

/**
 * Each getter looks the bean up by name on every call and casts it, so a bean of another type
 * fails with ClassCastException here.
 */
fun getLicenseUpdaters() = ServiceLocator.getBean("licenseUpdaters") as LicenseUpdaters
fun getRingTelemetry() = ServiceLocator.getBean("ringTelemetry") as RingTelemetry
fun getSecurityNavigator() = ServiceLocator.getBean("securityNavigator") as SecurityNavigator
fun getApplicationReleaseDateManager() = ServiceLocator.getBean("applicationReleaseDateManager") as ReleaseDateManager
fun getWebrSessionListener() = ServiceLocator.getBean("webrSessionListener") as WebrSessionListenerImpl
fun getProjectCloneHandlers() = ServiceLocator.getBean("projectCloneHandlers") as ProjectCloneHandlers
/**
 * Falls back to "standalone" when the servlet context has no "domain" init parameter.
 */
fun getDomainName() = WebLocalScope.getContainer().getContext().getInitParameter("domain") ?: "standalone"
fun getGapStoreProvider(): GapStoreProvider = gapStoreProvider

/**
 * One shared provider; the store is fetched and cast on each call, never cached.
 */
private val gapStoreProvider = object : GapStoreProvider {
    override fun getCurrentStore(): TransientEntityStoreImpl = LegacyStoreContainer.store as TransientEntityStoreImpl
}
