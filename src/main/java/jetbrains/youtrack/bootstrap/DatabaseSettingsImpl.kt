/*
 * Resolves the database and backup directories from configuration on every read, and hosted
 * instances use their own parameters.
 */
package jetbrains.youtrack.bootstrap

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.youtrack.api.application.DatabaseSettings
import org.springframework.stereotype.Service

@Service("databaseSettings")
class DatabaseSettingsImpl : DatabaseSettings {
    companion object {
        const val databaseKey = "teamsysstore"
    }

    override val dbLocation: String get() {
        // A hosted instance without a location throws IllegalStateException. Otherwise /youtrack
        // is appended: database.location=/data gives /data/youtrack, and if it is unset with home
        // /home/u, the result is /home/u/teamsysdata/youtrack.
        return if (ConfigurationUtil.isYoutrackHosted)
            ConfigurationParameter.getParameter("youtrack.hosted.database.location")
                ?: throw IllegalStateException("youtrack.hosted.database.location should be specified for a hosted instance")
        else
            "${ConfigurationParameter.getParameter("database.location") ?: System.getProperty("user.home") + "/teamsysdata"}/youtrack"
    }

    /**
     * May be null when the matching backup parameter is unset.
     */
    override val backupLocation: String? get() {
        return if (ConfigurationUtil.isYoutrackHosted)
            ConfigurationParameter.getParameter("youtrack.hosted.database.backup.location")
        else
            ConfigurationParameter.getParameter("database.backup.location")
    }
}
