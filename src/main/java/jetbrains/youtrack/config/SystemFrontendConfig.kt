/*
 * Gives the web client the support e-mail address and URL, both read from ConfigurationUtil
 * through read-only delegates; canAccess lets any caller read them.
 */
package jetbrains.youtrack.config

import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.gaprest.util.SingletonEntity

/**
 * Where the web client sends users for help.
 */
class SystemFrontendConfig : SingletonEntity() {
    val supportEmail: String by readOnlyDelegate { ConfigurationUtil.supportEmail }

    val supportUrl: String by readOnlyDelegate { ConfigurationUtil.supportUrl }

    override fun canAccess() = true
}
