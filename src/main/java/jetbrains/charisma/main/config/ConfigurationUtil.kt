/*
 * Applies a map of string parameters to the stored notification settings, checks the result, and
 * exposes process-wide flags read from JVM system properties. parseConfiguration runs inside one
 * transactional block. It fetches the notifications config, hands it with the map to every
 * ConfigurationParameter constant, then runs the SMTP and Jabber checks on the updated entity. The
 * hosted flag decides which checks run and which support email and URL are produced. Test mode is
 * kept as a system property, so setTestMode and isTestMode share state across the whole JVM.
 */
package jetbrains.charisma.main.config

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.config.centralManager
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import mu.KLogging
import java.util.Arrays

object ConfigurationUtil: KLogging() {
    private const val TEST_MODE = "jetbrains.youtrack.testMode"
    private const val SUPPORT_EMAIL_PROPERTY = "jetbrains.youtrack.support.email"
    private const val HOSTED_SUPPORT_EMAIL_DEFAULT = "hosted-help@vendor.example"
    private const val SUPPORT_EMAIL_DEFAULT = "product-help@vendor.example"

    const val MAX_TIMEOUT_FOR_HOSTED_YOUTRACK = 60
    var FILE_UPLOAD_UPPER_LIMIT = "jetbrains.youtrack.fileUploadUpperLimit"

    fun parseConfiguration(params: Map<String, String>) {
        transactional {
            val nc = XdNotificationsConfig.get()

            for (cp in ConfigurationParameter.values()) {
                // A failing parameter is logged and skipped, so the remaining ones are still
                // applied; inside this block only the two validation calls after the loop throw.
                try {
                    logger.trace("Apply config parameter [${Arrays.toString(cp.key)}]")
                    cp.apply(params, nc)
                } catch (e: Exception) {
                    logger.error("Error applying config parameter", e)
                }
            }

            // Validation runs after all parameters are applied, so a host and a port set by
            // separate parameters are checked together.
            validateSmtpConfig(nc)
            validateJabberConfig(nc)
        }
    }

    internal fun validateJabberConfig(nc: XdNotificationsConfig) {
        // The checks run only when Jabber is enabled and the instance is either not hosted or not
        // using the default Jabber setup; for example, a hosted instance with defaultJabber true
        // skips them all. The first missing field throws.
        if (nc.enableJabber && (!isYoutrackHosted || !nc.defaultJabber)) {
            if (nc.jabberServer.isNullOrEmpty()) {
                throw IllegalArgumentException(localizer.localizedMsg("ConfigurationUtil.Jabber_server_is_required"))
            }
            if (nc.jabberLogin.isNullOrEmpty()) {
                throw IllegalArgumentException(localizer.localizedMsg("ConfigurationUtil.Jabber_from_is_required"))
            }
            if (nc.jabberPassword.isNullOrEmpty()) {
                throw IllegalArgumentException(localizer.localizedMsg("ConfigurationUtil.Jabber_password_is_required"))
            }
            if (nc.jabberPort <= 0) {
                throw IllegalArgumentException(localizer.localizedMsg("ConfigurationUtil.Jabber_port_is_required"))
            }
        }
    }

    internal fun validateSmtpConfig(nc: XdNotificationsConfig) {
        // Uses the same gate as the Jabber check, so a hosted instance on the default SMTP setup
        // is not checked; a port of 0 or below counts as missing.
        if (nc.enableSmtp && (!isYoutrackHosted || !nc.defaultSmtp)) {
            if (nc.smtpHost.isNullOrEmpty()) {
                throw IllegalArgumentException(localizer.localizedMsg("ConfigurationUtil.SMTP_host_is_required"))
            }
            if (nc.smtpFrom.isNullOrEmpty()) {
                throw IllegalArgumentException(localizer.localizedMsg("ConfigurationUtil.SMTP_from_is_required"))
            }
            if (nc.smtpPort <= 0) {
                throw IllegalArgumentException(localizer.localizedMsg("ConfigurationUtil.SMTP_port_is_required"))
            }
        }
    }

    fun validateBaseUrl(nc: XdNotificationsConfig) {
        if (nc.baseUrl.isNullOrEmpty()) {
            throw IllegalArgumentException(localizer.localizedMsg("ConfigurationUtil.Base_URL_must_be_not_empty"))
        }
        // Rejects a trailing forward or back slash, so a value ending in "/tracker/" fails while
        // one ending in "/tracker" passes.
        if ((nc.baseUrl ?: "").endsWith("/") || (nc.baseUrl ?: "").endsWith("\\")) {
            throw IllegalArgumentException(localizer.localizedMsg("ConfigurationUtil.Base_URL_can_t_end_with_a_slash"))
        }
    }

    val isYoutrackHosted: Boolean
        get() = java.lang.Boolean.getBoolean("jetbrains.youtrack.hosted")

    val supportEmail: String
        get() {
            val defaultEmail = if (isYoutrackHosted) HOSTED_SUPPORT_EMAIL_DEFAULT else SUPPORT_EMAIL_DEFAULT
            // An explicitly set system property wins over both defaults.
            return System.getProperty(SUPPORT_EMAIL_PROPERTY, defaultEmail)
        }

    val supportUrl: String
        get() {
            val sb = StringBuilder("http://www.vendor.example/help/tracker?version=")
            sb.append(centralManager.appicationVersion)
            if (isYoutrackHosted) {
                // The hosted instance's domain is appended only for hosted deployments.
                sb.append("&hostedInstance=" + xdApplicationMetaData.domain)
            }
            return sb.toString()
        }

    fun isTestMode(): Boolean {
        return java.lang.Boolean.getBoolean(TEST_MODE)
    }

    fun setTestMode(testMode: Boolean) {
        // Stored as the text "true" or "false", which isTestMode reads back.
        System.setProperty(TEST_MODE, "" + testMode)
    }
}
