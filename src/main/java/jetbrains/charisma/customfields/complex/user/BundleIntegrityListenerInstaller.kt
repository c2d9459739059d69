/*
 * Registers transient-change listeners once the service locator has initialised this component. It
 * first adds three audit listeners from UserBundleTypeAudit, for user bundles, user field defaults
 * and user project fields. It then adds two integrity listeners built by the bundle field
 * integrity service. User field defaults therefore carry both an audit listener and an integrity
 * listener.
 */
package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.complex.common.XdBundleCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.exodus.database.ITransientChangesMultiplexer
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.springframework.configuration.runtime.ServiceLocatorAdapter
import kotlinx.dnq.listener.addListener
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class BundleIntegrityListenerInstaller : ServiceLocatorAdapter() {
    @Autowired
    lateinit var transientChangesMultiplexer: ITransientChangesMultiplexer

    override fun onAfterInit() {
        transientChangesMultiplexer.addListener(XdUsersBundle,
                UserBundleTypeAudit.createUsersBundleListener())

        transientChangesMultiplexer.addListener(XdUserCustomFieldDefaults,
                UserBundleTypeAudit.createBundleFieldDefaultsAuditListener())

        transientChangesMultiplexer.addListener(XdUserProjectCustomField,
                UserBundleTypeAudit.createUserProjectCFListener())

        // The integrity service is fetched by bean name at this point rather than injected like
        // the multiplexer.
        val bundleFieldIntegrityService = ServiceLocator.getBean("bundleFieldIntegrityService") as BundleFieldIntegrityService
        transientChangesMultiplexer.addListener(XdUserCustomFieldDefaults, bundleFieldIntegrityService.createUserCustomFieldDefaultsListener())
        transientChangesMultiplexer.addListener(XdBundleCustomFieldDefaults, bundleFieldIntegrityService.createBundleCustomFieldDefaultsListener())
    }

    override fun getDependeeNames(): List<String> = listOf()
}
