/*
 * Builds the URL of the logo image and caches it. The first read of logoUrl computes the URL
 * inside doInRootServletUrl and stores it in cachedUrl. Later reads return the cached value for as
 * long as it is non-null.
 */
package jetbrains.youtrack.persistent

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.main.doInRootServletUrl
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.persistent.xdNotificationsConfig
import jetbrains.ring.license.LicenseFlag
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.license.CharismaLicenseChecker
import org.springframework.stereotype.Component
import webr.framework.controller.BaseApplication

@Component("logoProvider")
@LocalScoped
open class LogoProvider {

    /**
     * Volatile, so that a URL cached by one thread is seen by other threads.
     */
    @Volatile
    internal var cachedUrl: String? = null

    val logoUrl: String
        get() = cachedUrl ?: doInRootServletUrl {
            val contextPath: String?
            contextPath = if (BaseApplication.isInsideRequestProcessing()) {
                BaseApplication.getRequest().contextPath
            } else if (ConfigurationUtil.isYoutrackHosted) {
                ConfigurationParameter.getParameter(ConfigurationParameter.BASE_URL.key[0])
            } else {
                xdNotificationsConfig.baseUrl
            }
            val customLogo = xdApplicationMetaData.logo
            (if (customLogo == null || CharismaLicenseChecker.checkFlag(LicenseFlag.CHANGE_LOGO_FORBIDDEN))
                "$contextPath/youtrack.svg"
            else "$contextPath/api/logo?" + customLogo.xdId).also { cachedUrl = it }
        }
}
