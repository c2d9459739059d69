/*
 * Maps external settings onto the notifications config, the application metadata, the root user
 * and the statistics service. Each entry holds an apply closure, a condition closure and one or
 * more alias keys. apply takes the value of the last alias found in the given map and runs the
 * apply closure only if the condition holds or the ignore-checks system property is true. The
 * companion looks up a key in servlet context init parameters first, then in JVM system
 * properties. It exposes that lookup as a ConfigurationStrategy and gathers the current values of
 * every entry's keys into a map.
 */
package jetbrains.charisma.main.config

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.statistics.allowStatisticsCollection
import jetbrains.exodus.ConfigurationStrategy
import jetbrains.xodus.lang.get
import jetbrains.youtrack.api.statistics.statisticsService
import jetbrains.youtrack.core.persistent.XdMailSendProtocol
import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.user.PasswordGenerator
import jetbrains.youtrack.persistent.XdApplicationMetaData
import kotlinx.dnq.util.getDBName
import mu.KLogging
import webr.framework.controller.WebLocalScope

/**
 * Aliases in key are scanned in declared order by apply, so a later alias present in the map
 * overrides an earlier one.
 */
@Suppress("Unused", "EnumEntryName")
enum class ConfigurationParameter(private val applyClosure: (String, XdNotificationsConfig) -> Unit,
                                  private val checkConditionClosure: (XdNotificationsConfig) -> Boolean,
                                  vararg val key: String) {
    /**
     * Applied when the instance is not hosted, or when no base URL is stored yet; validation runs
     * only after the new value is assigned.
     */
    BASE_URL({ value, nc ->
        logger.info("Base url updated from config parameters ${nc.baseUrl} -> $value")
        nc.baseUrl = value
        ConfigurationUtil.validateBaseUrl(nc)
    }, { nc -> !ConfigurationUtil.isYoutrackHosted || nc.baseUrl.isNullOrBlank() }, "baseUrl", "jetbrains.youtrack.baseUrl"),
    /**
     * Built with the secondary constructor, so its condition is always true; the write is skipped
     * while the store environment is read-only.
     */
    DOMAIN({ value ->
        if (!persistentEntityStore.environment.environmentConfig.envIsReadonly) {
            xdApplicationMetaData.domain = value
        }
    }, "domain"),
    /**
     * Does nothing when no root user is found.
     */
    ROOT_PASSWORD({ value ->
        XdUser.findRoot()?.let { PasswordGenerator.setFor(it, value) }
    }, "overrideRootPassword", "jetbrains.youtrack.overrideRootPassword"),
    /**
     * toBoolean yields true only for "true" in any case; because the condition requires SMTP to be
     * disabled, this can switch SMTP on but never off.
     */
    ENABLE_SMTP({ value, nc -> nc.enableSmtp = value.toBoolean() }, { nc -> !nc.enableSmtp }, "enableSmtp", "jetbrains.youtrack.notification.enableSmtp", "jetbrains.youtrack.enableSmtp"),
    DEFAULT_SMTP({ value, nc -> nc.defaultSmtp = value.toBoolean() }, { nc -> ConfigurationUtil.isYoutrackHosted && xdApplicationMetaData.isApplicationFirstRun }, "defaultSmtp", "jetbrains.youtrack.notification.defaultSmtp", "jetbrains.youtrack.defaultSmtp"),
    SMTP_HOST({ value, nc -> nc.smtpHost = value }, { nc -> !ConfigurationUtil.isYoutrackHosted && nc.smtpHost.isNullOrEmpty() }, "smtpHost", "jetbrains.youtrack.smtpHost"),
    /**
     * The condition treats a port of zero or below as unset; toInt throws NumberFormatException on
     * a non-numeric value, and apply does not catch it.
     */
    SMTP_PORT({ value, nc -> nc.smtpPort = value.toInt() }, { nc -> nc.smtpPort <= 0 }, "smtpPort", "jetbrains.youtrack.smtpPort"),
    MAIL_PROTOCOL({ value, nc -> nc.mailProtocol = XdMailSendProtocol.fromString(value) }, { nc -> nc.mailProtocol == null }, "mailProtocol", "jetbrains.youtrack.mailProtocol"),
    SMTP_FROM({ value, nc -> nc.smtpFrom = value }, { nc -> !ConfigurationUtil.isYoutrackHosted && nc.smtpFrom.isNullOrEmpty() }, "smtpFrom", "jetbrains.youtrack.smtpFrom"),
    SMTP_ENVELOPE_FROM({ value, nc -> nc.smtpEnvelopeFrom = value }, { nc -> !ConfigurationUtil.isYoutrackHosted && nc.smtpEnvelopeFrom.isNullOrEmpty() }, "smtpEnvelopeFrom", "jetbrains.youtrack.smtpEnvelopeFrom"),
    SMTP_ANONYMOUS({ value, nc -> nc.smtpAnonymous = value.toBoolean() }, { nc -> !nc.smtpAnonymous }, "smtpAnonymous", "jetbrains.youtrack.smtpAnonymous"),
    SMTP_LOGIN({ value, nc -> nc.smtpLogin = value }, { nc -> !ConfigurationUtil.isYoutrackHosted && nc.smtpLogin.isNullOrEmpty() }, "smtpLogin", "jetbrains.youtrack.smtpLogin"),
    SMTP_PASSWORD({ value, nc -> nc.smtpPassword = value }, { nc -> !ConfigurationUtil.isYoutrackHosted && nc.smtpPassword.isNullOrEmpty() }, "smtpPassword", "jetbrains.youtrack.smtpPassword"),
    ENABLE_JABBER({ value, nc -> nc.enableJabber = value.toBoolean() }, { nc -> !nc.enableJabber }, "enableJabber", "jetbrains.youtrack.notification.enableXmpp", "jetbrains.youtrack.enableJabber"),
    DEFAULT_JABBER({ value, nc -> nc.defaultJabber = value.toBoolean() }, { nc -> ConfigurationUtil.isYoutrackHosted && xdApplicationMetaData.isApplicationFirstRun }, "defaultJabber", "jetbrains.youtrack.notification.defaultJabber", "jetbrains.youtrack.defaultJabber"),
    JABBER_SERVER({ value, nc -> nc.jabberServer = value }, { nc -> !ConfigurationUtil.isYoutrackHosted && nc.jabberServer.isNullOrEmpty() }, "jabberServer", "jetbrains.youtrack.jabberServer"),
    JABBER_PORT({ value, nc -> nc.jabberPort = value.toInt() }, { nc -> !ConfigurationUtil.isYoutrackHosted && nc.jabberPort <= 0 }, "jabberPort", "jetbrains.youtrack.jabberPort"),
    JABBER_LOGIN({ value, nc -> nc.jabberLogin = value }, { nc -> !ConfigurationUtil.isYoutrackHosted && nc.jabberLogin.isNullOrEmpty() }, "jabberLogin", "jetbrains.youtrack.jabberLogin"),
    /**
     * The check reads the jabberServer key through getParameter, not from the map passed to apply;
     * with jabberServer configured as "host" and a stored server "host", an empty service name may
     * be filled.
     */
    JABBER_SERVICE_NAME({ value, nc -> nc.jabberServiceName = value }, { nc -> nc.jabberServiceName.isNullOrEmpty() && (nc.jabberServer.isNullOrEmpty() || nc.jabberServer == ConfigurationParameter.getParameter(JABBER_SERVER.key[0])) }, "jabberServiceName", "jetbrains.youtrack.jabberServiceName"),
    JABBER_PASSWORD({ value, nc -> nc.jabberPassword = value }, { nc -> !ConfigurationUtil.isYoutrackHosted && nc.jabberPassword.isNullOrEmpty() }, "jabberPassword", "jetbrains.youtrack.jabberPassword"),
    /**
     * The condition ignores the config and holds only while the statistics flag has no stored
     * value in the metadata entity.
     */
    COLLECT_USAGE_STATISTICS({ value, _ -> statisticsService.setAllowedToCollectStat(value.toBoolean()) },
            {
                // applies only while the statistics flag has never been stored
                xdApplicationMetaData.entity.get(XdApplicationMetaData::allowStatisticsCollection.getDBName()) == null
            }, "collectStatistics", "jetbrains.youtrack.statistics.enabled"),
    /**
     * Has a single key and always applies.
     */
    STATISTICS_INSTANCE_ID({ value -> xdApplicationMetaData.uuid = value },
            "jetbrains.youtrack.statistics.uuid"),
    /**
     * The condition is always true, so any supplied value overwrites the stored flag.
     */
    ENABLE_PERSISTENT_NOTIFICATIONS({ value, nc -> nc.enablePersistentNotifications = value.toBoolean() }, { true }, "jetbrains.youtrack.notification.enablePersistent"),
    ENABLE_NOTIFICATION_REST({ value, nc -> nc.enableRestNotifications = value.toBoolean() }, { true }, "jetbrains.youtrack.notification.enableRest"),
    /**
     * "true" turns off SMTP and Jabber; any other value re-enables each channel only if its
     * required fields are non-null. For example, smtpHost set but smtpFrom null leaves enableSmtp
     * as it was. REST and persistent notifications always follow the inverse of disabled.
     */
    DISABLE_NOTIFICATIONS({ value, nc ->
        val disabled = value.toBoolean()
        if (disabled) {
            nc.enableSmtp = false
            nc.enableJabber = false

        } else {
            if (nc.smtpHost != null && nc.smtpFrom != null) {
                nc.enableSmtp = true
            }
            if (nc.jabberLogin != null && nc.jabberPassword != null) {
                nc.enableJabber = true
            }
        }
        nc.enableRestNotifications = !disabled
        nc.enablePersistentNotifications = !disabled
    }, { true }, "jetbrains.youtrack.notification.disable");

    /**
     * Adapts a closure that ignores the config and pairs it with an always-true condition.
     */
    constructor(update: (String) -> Unit, vararg key: String) : this({ value, _ ->
        update(value)
    }, { true }, *key)

    @SuppressWarnings("DEPRECATION")
    fun apply(params: Map<String, String>, config: XdNotificationsConfig) {
        // Null means no alias was supplied; in that case nothing is applied.
        var value: String? = null
        for (key in key) {
            val v = params[key]
            if (v != null) {
                value = v
            }
        }
        // The condition closure runs before ignoreCheck, so its reads of config and metadata
        // happen even when checks are ignored.
        if (value != null && (checkConditionClosure(config) || ignoreCheck())) {
            applyClosure(value, config)
        }
    }

    companion object : KLogging() {

        /**
         * Lets callers resolve any name with the same servlet-then-system-property lookup as
         * getParameter.
         */
        val STRATEGY = ConfigurationStrategy { name: String -> getParameter(name) }
        private const val IGNORE_CHECKS_KEY = "jetbrains.youtrack.configuration.ignore_checks"

        /**
         * Builds a new map on each access, covering only the keys of this enum; keys with no value
         * are left out.
         */
        val servletInitParams: MutableMap<String, String>
            get() {
                val result = HashMap<String, String>()
                values().forEach { param ->
                    param.key.forEach { key ->
                        val value = getParameter(key)
                        if (value != null) {
                            result[key] = value
                        }
                    }
                }
                return result
            }

        /**
         * The union of all servlet init parameter names and all String system property keys, not
         * limited to keys of this enum. Unlike getParameter, it has no try/catch, so a failing
         * context lookup propagates.
         */
        val parameterKeySet: Set<String>
            get() {
                val result = hashSetOf<String>()
                val initParameterNames = WebLocalScope.getContainer().getContext().initParameterNames
                result.addAll(initParameterNames.iterator().asSequence())
                for (systemPropertyKey in System.getProperties().keys) {
                    if (systemPropertyKey is String) {
                        result.add(systemPropertyKey)
                    }
                }
                return result
            }

        /**
         * A servlet init parameter takes precedence over a system property of the same name.
         * Exceptions from either source are swallowed, which gives null.
         */
        fun getParameter(key: String): String? {
            var result: String? = null
            logger.trace("Get config parameter [$key]")
            try {
                result = WebLocalScope.getContainer().getContext().getInitParameter(key)
                if (result != null) {
                    logger.debug("[$key] from ServletConfig.getInitParameter()")
                }
            } catch (ignored: Exception) {
            }

            if (result == null) {
                try {
                    result = System.getProperty(key)
                    if (result != null) {
                        logger.debug("[$key] from System.getProperty()")
                    }
                } catch (ignored: Exception) {
                }

            }
            return result
        }

        /**
         * The default is used only when neither source has the key.
         */
        fun getParameter(key: String, defaultValue: String) = getParameter(key) ?: defaultValue

        /**
         * Boolean.getBoolean reads only a system property and is true only for "true" in any case;
         * a servlet init parameter with this key has no effect.
         */
        @SuppressWarnings("DEPRECATION")
        private fun ignoreCheck() = java.lang.Boolean.getBoolean(IGNORE_CHECKS_KEY)
    }
}
