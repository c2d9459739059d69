/*
 * Exposes the application's license as a REST entity backed by the application metadata record.
 * Username and license text are stored and editable. The error, limitations and free-license
 * values are worked out on each read from the license checker or limitation provider, not stored.
 * Updates copy only username and license, and only when not hosted; reading and updating need
 * separate admin permissions.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.persistent.licenseLimitationProvider
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.integer
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.gap.resource.metadata.text
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.license.CharismaLicenseChecker
import jetbrains.youtrack.license.Limitation
import jetbrains.youtrack.persistent.XdApplicationMetaData

import kotlin.reflect.KProperty

@RestPublic
open class License : DatabaseEntity() {

    override val xdEntity: XdApplicationMetaData by entityDelegate()

    var username by text()
    var license by text()

    @RestInternal val licenseCode by string()
    @RestInternal val prepaid by integer()
    @RestInternal val period by string()
    val error by nullableDelegate<String?> {
        object : PropertyDelegate<License, String?>() {
            public override fun getValue(thisRef: License, property: KProperty<*>) = CharismaLicenseChecker.licenseError
            public override fun setValue(thisRef: License, property: KProperty<*>, value: String?) {
                // read-only: the error comes from the license checker
            }
        }
    }

    @RestInternal
    val limitations: Collection<Limitation>
        get() = licenseLimitationProvider.limitations

    @RestInternal
    val freeUsername: String
        get() = CharismaLicenseChecker.getFreeLicense().first

    /**
     * Both free-license getters call getFreeLicense again on every read; freeUsername takes the
     * pair's first element and freeLicense the second.
     */
    @RestInternal
    val freeLicense: String
        get() = CharismaLicenseChecker.getFreeLicense().second

    /**
     * On hosted instances the answer comes from the freeLicenseAware bean. Otherwise the license
     * counts as free only when both the stored username and the license text equal the free pair.
     */
    fun isFreeLicenseUsed(): Boolean {
        if (ConfigurationUtil.isYoutrackHosted) {
            return (ServiceLocator.getBean("freeLicenseAware") as FreeLicenseAware).isFreeLicense
        }
        // The non-short-circuit and evaluates both comparisons, so getFreeLicense is called twice.
        return (freeUsername == username) and (freeLicense == license)
    }

    fun isTrialLicenseUsed(): Boolean {
        return licenseLimitationProvider.isTrial
    }

    /**
     * Hosted instances ignore the incoming username and license, so an update changes nothing
     * there.
     */
    override fun updateFrom(that: Entity) {
        if (!ConfigurationUtil.isYoutrackHosted) {
            apply(this, that, License::username)
            apply(this, that, License::license)
        }
    }

    override fun canAccess(): Boolean {
        return xdLoggedInUser.hasPermission(Permission.ADMIN_READ_APP)
    }

    override fun canUpdate(): Boolean {
        return xdLoggedInUser.hasPermission(Permission.ADMIN_UPDATE_APP)
    }
}
