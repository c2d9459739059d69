/*
 * Lists log files and changes Log4j2 logger levels at runtime from a list of category names, where
 * a ":trace" suffix means TRACE and no suffix means DEBUG. setDebugCategories first pushes the
 * change to the embedded Hub's internal settings when one exists. It then splits and stores the
 * two lists, resets every category it has ever touched to its recorded original level, applies the
 * new levels and calls updateLoggers. sourceCategories holds those original levels, so categories
 * dropped from a later call fall back to them. getDebugCategories rebuilds the same suffixed form.
 */
package jetbrains.youtrack.logging

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import jetbrains.jetpass.api.settings.InternalSettings
import jetbrains.jetpass.client.FieldPartial
import jetbrains.jetpass.client.Filter
import jetbrains.jetpass.client.accounts.Partial
import jetbrains.jetpass.client.accounts.SettingClient
import jetbrains.jetpass.rest.dto.InternalSettingsJSON
import jetbrains.youtrack.api.misc.LogFile
import jetbrains.youtrack.api.misc.LogFileService
import jetbrains.youtrack.config.ringConfig
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.charisma.persistent.security.ringApi
import org.apache.logging.log4j.Level
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.core.LoggerContext
import org.apache.logging.log4j.core.config.Configuration
import org.apache.logging.log4j.core.config.LoggerConfig
import org.springframework.stereotype.Service

@LocalScoped
@Service("logFileService")
class Log4j2FileService : LogFileService {

    /**
     * Level each category had before this service first changed it; putIfAbsent keeps only the
     * first value, and entries are never removed.
     */
    private val sourceCategories = ConcurrentHashMap<String, Level>()
    @Volatile
    private var myDebugCategories = listOf<String>()
    @Volatile
    private var myTraceCategories = listOf<String>()

    override fun getLogFiles(file: LogFile): Iterable<File> {
        val logFolder = File(Log4j2Factory.getLogFolder())
        //add possibility for listing files from other domains?
        val files = if (file != LogFile.ALL)
            // Keeps only names starting with the chosen LogFile's prefix, while ALL takes every
            // entry in the folder.
            logFolder.listFiles { dir, name -> name.startsWith(file.getNamePrefix()) }
        else
            logFolder.listFiles()
        // listFiles returns null when the folder is missing or unreadable, which becomes an empty
        // list here.
        return if (files == null) listOf() else files.toList()
    }

    override fun setDebugCategories(value: Iterable<String>) {
        // Must run before the fields are replaced, because it diffs the new value against the
        // current getDebugCategories().
        updateHubLogCategories(value)
        myDebugCategories = value.filter { !it.endsWith(":trace") }
        myTraceCategories = value.filter { it.endsWith(":trace") }.map { it.replace(":trace", "") }
        val ctx = LogManager.getContext(false) as LoggerContext
        val currentConfig = ctx.configuration
        // Resetting first returns categories that are absent from the new value to their original
        // level.
        for ((category, level) in sourceCategories) {
            currentConfig.getLoggerConfig(category).level = level
        }
        setLevel(currentConfig, myDebugCategories, Level.DEBUG)
        // Applied after DEBUG, so a category listed both plain and with ":trace" ends at TRACE.
        setLevel(currentConfig, myTraceCategories, Level.TRACE)
        ctx.updateLoggers()
    }

    override fun getDebugCategories(): Iterable<String> {
        return myDebugCategories + myTraceCategories.map { it + ":trace" }
    }

    private fun updateHubLogCategories(categories: Iterable<String>) {
        if (ringConfig.hasEmbeddedHub) {
            val settingsClient: SettingClient = ringApi.ringClient.settingsClient
            val settingPage = settingsClient.getSettingPage(Filter().query("type: internal"), Partial.settings(Partial.InternalSettings.ID, Partial.InternalSettings.DEBUG_CATEGORIES) as FieldPartial)
            // first() throws if the query returns no internal settings.
            val internalSettings: InternalSettings = settingPage.getSettings().first() as InternalSettings
            // Example: current [a, b:trace], new [b:trace, c] gives added [c], removed [a], and a
            // Hub list [a, x] becomes [x, c].
            val addedCategories = categories.toMutableList() - getDebugCategories()
            val removedCategories = getDebugCategories().toMutableList() - categories
            val hubCategories = (internalSettings.debugCategories?.toMutableList() ?: mutableListOf()) + addedCategories - removedCategories
            ringApi.ringClient.settingsClient.updateSetting<InternalSettings, InternalSettingsJSON>(internalSettings.id, InternalSettingsJSON().apply { debugCategories = hubCategories })
        }
    }

    private fun setLevel(config: Configuration?, categories: List<String>, level: Level) {
        for (category in categories) {
            val currentConfig = config!!.getLoggerConfig(category)
            // Without its own config, getLoggerConfig returned the nearest ancestor, so a child
            // config is created from it and registered.
            val loggerConfig = if (config.getLoggers().contains(category)) {
                currentConfig
            } else {
                val ctx = LogManager.getContext(false) as LoggerContext
                LoggerConfig.createLogger(
                        true,
                        currentConfig.level,
                        category,
                        currentConfig.isIncludeLocation().toString(),
                        currentConfig.appenderRefs.toTypedArray(),
                        currentConfig.propertyList?.toTypedArray(),
                        ctx.configuration, currentConfig.getFilter()).apply { parent = currentConfig }
                        .also { config.addLogger(category, it) }
            }
            // For a newly created child, this records the ancestor's level as the category's
            // original level.
            sourceCategories.putIfAbsent(category, currentConfig.level)
            loggerConfig.level = level
        }
    }

}
