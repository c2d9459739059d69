/*
 * Serves a fixed set of frontend settings as one singleton entity: version and build, logo URL,
 * read-only mode, landing page, context path, statistics, license and banner state, and shortcuts.
 * Each property is declared through readOnlyDelegate with a block that reads application metadata,
 * configuration parameters, the current request or a service bean. Nested groups such as l10n,
 * hosted, mobile, ring, system and banners come back as newly built config objects. The
 * defaultPage and contextPath blocks need a current request.
 */
package jetbrains.youtrack.config

import java.util.Locale

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.persistent.globalSettings.License
import jetbrains.charisma.persistent.isReadonly
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.shortcuts.ShortcutsUtil
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.statistics.statisticsService
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.filters.gapRequest
import jetbrains.youtrack.gaprest.util.SingletonEntity
import jetbrains.youtrack.persistent.LogoProvider

class FrontendConfig : SingletonEntity() {
    /**
     * No check is made, so any caller may read this config.
     */
    override fun canAccess(): Boolean {
        return true
    }

    val version by readOnlyDelegate {
        centralManager.appicationVersion
    }

    val build by readOnlyDelegate {
        centralManager.appicationBuild
    }

    /**
     * For example, LogoProvider becomes the bean name logoProvider; Locale.ROOT keeps the
     * lower-casing independent of the server locale.
     */
    val logoUrl: String by readOnlyDelegate {
        // The bean name is the simple class name with its first letter lower-cased
        val name = LogoProvider::class.java.simpleName
        (ServiceLocator.getBean(name.take(1).toLowerCase(Locale.ROOT) + name.drop(1)) as LogoProvider).logoUrl
    }

    val readOnly: Boolean by readOnlyDelegate {
        isReadonly()
    }

    val redirectToWelcomeForm: Boolean by readOnlyDelegate {
        xdApplicationMetaData.redirectToWelcomeForm
    }

    val defaultPage: String by readOnlyDelegate {
        // The welcome-form redirect is checked before the embedded hub, so it wins when both hold.
        val defaultRelativePage = when {
            xdApplicationMetaData.redirectToWelcomeForm -> "agiles"
            ringConfig.hasEmbeddedHub -> "dashboard"
            else -> "issues"
        }
        // The parameter overrides the fallback; with context path /youtrack and a value of
        // /issues, the leading slash is stripped and the result is /youtrack/issues.
        val relativeDefaultPage = ConfigurationParameter.getParameter("jetbrains.youtrack.default.page", defaultRelativePage)
        "${gapRequest!!.contextPath}/${relativeDefaultPage.removePrefix("/")}"
    }

    val contextPath by readOnlyDelegate {
        // The !! throws if there is no current request.
        gapRequest!!.contextPath
    }

    val statisticsEnabled: Boolean by readOnlyDelegate {
        statisticsService.isAllowedToCollectStat()
    }

    val l10n: L10NFrontendConfig by readOnlyDelegate {
        L10NFrontendConfig()
    }

    val hosted: HostedFrontendConfig by readOnlyDelegate {
        HostedFrontendConfig()
    }

    val mobile: YouTrackMobileConfig by readOnlyDelegate {
        YouTrackMobileConfig()
    }

    val ring: RingFrontendConfig by readOnlyDelegate {
        RingFrontendConfig()
    }

    val system: SystemFrontendConfig by readOnlyDelegate {
        SystemFrontendConfig()
    }

    val shortcuts: ShortcutsConfig by readOnlyDelegate {
        ShortcutsConfig(ShortcutsUtil.exportCurrent())
    }

    val licenseError: String? by readOnlyDelegate {
        XodusDatabase.wrap(License::class.java, xdApplicationMetaData.entity).error
    }

    /**
     * Both deprecated fields still read xdApplicationMetaData directly.
     */
    @Deprecated("Moved to property banners.globalBanner")
    val globalBanner: String? by readOnlyDelegate {
        xdApplicationMetaData.globalBanner
    }

    @Deprecated("Moved to property banners.globalBannerEnabled")
    val globalBannerEnabled: Boolean by readOnlyDelegate {
        xdApplicationMetaData.globalBannerEnabled
    }

    val featuresUrl: String by readOnlyDelegate {
        // The built-in URL is used when the parameter is not configured.
        ConfigurationParameter.getParameter("jetbrains.youtrack.features.url", "https://resources.jetbrains.com/youtrack/features")
    }

    val banners: BannersConfig by readOnlyDelegate {
        BannersConfig()
    }
}
