/*
 * Keeps one shared CharismaLicenseChecker, created lazily, and discards it whenever the
 * application metadata entity is updated. A later getOrCreate call then builds a fresh checker.
 * init registers an entity listener on the store's changes multiplexer and destroy removes it.
 * Both do nothing when the store has no multiplexer. On each accepted update, the listener reads
 * the license parameters, clears the checker, reads the parameters again and notifies the active
 * change listeners only if the generation time differs.
 */
package jetbrains.youtrack.license

import java.security.GeneralSecurityException

import javax.annotation.PostConstruct
import javax.annotation.PreDestroy

import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.gaprest.getTransientEntityStore
import jetbrains.ring.license.LicenseFlag
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.persistent.XdApplicationMetaData

import kotlinx.dnq.listener.addListener
import kotlinx.dnq.listener.removeListener
import kotlinx.dnq.listener.XdEntityListener

import org.springframework.stereotype.Component

@Component("charismaLicenseChecker")
@LocalScoped
class CharismaLicenseCheckerContainer {
    /**
     * This lock is shared by getOrCreate and the listener, so the checker cannot be cleared while
     * another thread is creating or returning it.
     */
    private val syncObject = Any()

    private var checker: CharismaLicenseChecker? = null

    /**
     * If the constructor throws, the checker stays null and the next call tries again.
     */
    @Throws(GeneralSecurityException::class)
    fun getOrCreate(): CharismaLicenseChecker {
        synchronized(syncObject) {
            if (checker == null) {
                checker = CharismaLicenseChecker()
            }
            return checker!!
        }
    }

    @PostConstruct
    fun init() {
        val changesMultiplexer = getTransientEntityStore().changesMultiplexer
        if (changesMultiplexer != null) {
            changesMultiplexer.addListener(xdApplicationMetaData, listener)
        }
    }

    @PreDestroy
    fun destroy() {
        val changesMultiplexer = getTransientEntityStore().changesMultiplexer
        if (changesMultiplexer != null) {
            changesMultiplexer.removeListener(xdApplicationMetaData, listener)
        }
    }

    private val listener: XdEntityListener<XdApplicationMetaData> = object : XdEntityListener<XdApplicationMetaData> {
        override fun updatedSyncBeforeConstraints(old: XdApplicationMetaData, current: XdApplicationMetaData) {
            // an invalid license on a non-hosted instance leaves the current checker in place
            if (!ConfigurationUtil.isYoutrackHosted) {
                // A null username or license is checked as an empty string.
                val s = current.username ?: ""
                val s1 = current.license ?: ""
                if (CharismaLicenseChecker.getLicenseError(s, s1) != null) {
                    return
                }
            }
            val oldLicense: LicenseParamsShort
            // The old parameters are read and the checker is cleared in one locked step, and the
            // new parameters are read after the lock is released.
            synchronized(syncObject) {
                oldLicense = licenseParams
                checker = null
            }
            val currentLicense = licenseParams
            // Only a changed generation time counts as a license change. If the user count changes
            // but the generation time stays the same, no listener is told.
            if (oldLicense.generationTime != currentLicense.generationTime) {
                val licenceChangedListenerContainer = ServiceLocator.getBean("licenceChangedListenerContainer") as LicenseChangedListenerContainer
                for (listener in licenceChangedListenerContainer.listeners.filter { it.isActive() }) {
                    listener.handle(oldLicense, currentLicense)
                }
            }
        }

        // Each read builds a new snapshot from values read through the CharismaLicenseChecker
        // class, not through the cached checker instance.
        private val licenseParams: LicenseParamsShort
            private get() = LicenseParamsShort(
                CharismaLicenseChecker.userCount,
                CharismaLicenseChecker.checkFlag(LicenseFlag.HOSTED_SOLUTION),
                CharismaLicenseChecker.licenseExpirationTime,
                CharismaLicenseChecker.licenseGenerationTime
            )
    }

    /**
     * This immutable snapshot is what LicenseParamsChangeListener receives as the old and current
     * license.
     */
    inner class LicenseParamsShort(val userCount: Int, val hosted: Boolean, val expirationTime: Long, val generationTime: Long)
}
