/*
 * Log4j2 appender plugin that writes each event to a rolling file appender chosen by the event's
 * "domain" context value and created lazily for each domain. Events carrying the server-scoped
 * marker are re-logged through the "serverScoped" logger. In hosted mode, events without the
 * servlet context key go to the "fallback" logger together with a stack trace marker. Each
 * instance built by the plugin factory is registered by name, so the companion's stop(domain) can
 * close that domain's file in every multiplexing appender.
 */
package jetbrains.youtrack.logging

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import jetbrains.charisma.main.config.ConfigurationUtil
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.core.Filter
import org.apache.logging.log4j.core.LogEvent
import org.apache.logging.log4j.core.appender.AbstractAppender
import org.apache.logging.log4j.core.appender.RollingFileAppender
import org.apache.logging.log4j.core.config.Configuration
import org.apache.logging.log4j.core.config.plugins.Plugin
import org.apache.logging.log4j.core.config.plugins.PluginAttribute
import org.apache.logging.log4j.core.config.plugins.PluginConfiguration
import org.apache.logging.log4j.core.config.plugins.PluginElement
import org.apache.logging.log4j.core.config.plugins.PluginFactory
import org.apache.logging.log4j.core.layout.PatternLayout
import webr.framework.controller.WebLocalScope

@Plugin(name = "MultiplexingFileAppender", category = "Core", elementType = "appender")
class MultiplexingFileAppender(name: String, val file: String, val fileSize: String, filter: Filter?, layout: PatternLayout, val config: Configuration) : AbstractAppender(name, filter, layout) {

    companion object {

        /**
         * Keyed by appender name, so a later create with the same name replaces the earlier entry.
         */
        private val appenderRegistry: MutableMap<String, MultiplexingFileAppender> = ConcurrentHashMap()
        const val SERVER_SCOPED_LOGS: String = "\$server-scoped-logs\$"

        fun stop(domain: String) {
            appenderRegistry.values.forEach {
                // Only appenders holding a delegate for this domain are affected, and removing it
                // first means a later event creates a fresh file appender.
                val appender = it.appenders.remove(domain) ?: return@forEach
                appender.stop()
            }
        }

        @JvmStatic
        @PluginFactory
        fun create(@PluginAttribute("name") name: String, //NON-NLS
                   @PluginAttribute("file") file: String, //NON-NLS
                   @PluginAttribute("fileSize") fileSize: String?, //NON-NLS
                   @PluginAttribute("layout") layout: String?, //NON-NLS
                   @PluginElement("filter") filter: Filter?, //NON-NLS
                   @PluginConfiguration configuration: Configuration): MultiplexingFileAppender {

            val l = Log4j2Factory.layout(layout ?: DEFAULT_LAYOUT) //NON-NLS

            return MultiplexingFileAppender(name, file, fileSize ?: "10 MB", filter, l, configuration).apply {
                appenderRegistry[name] = this
            }
        }

        private const val DEFAULT_LAYOUT = "%d{dd/MM/yy HH:mm:ss,SSS} %-5p [%X{requestId}@%-15.15t] [%-30.30c{1}] [%X{username}] %m%n %ex" //NON-NLS
    }

    /**
     * Delegates keyed by domain; filled by createAppender and emptied by stop.
     */
    private val appenders: MutableMap<String, RollingFileAppender> = ConcurrentHashMap()

    override fun stop(timeout: Long, timeUnit: TimeUnit): Boolean {
        // Delegates are stopped and dropped before this appender stops itself.
        appenders.values.forEach { it.stop(timeout, timeUnit) }
        appenders.clear()
        return super.stop(timeout, timeUnit)
    }

    override fun append(event: LogEvent) {
        // events without a domain in their context data are written to the "local" folder
        val mdcContext = event.contextData.getValue(WebLocalScope.MDC_SERVLET_CONTEXT_KEY) as String?
        val domain = event.contextData.getValue("domain") as String? ?: "local"
        if (domain == SERVER_SCOPED_LOGS) {
            event.message?.formattedMessage?.let { LogManager.getLogger("serverScoped").log(event.level, it) }
        } else if (mdcContext == null && ConfigurationUtil.isYoutrackHosted) {
            event.message?.formattedMessage?.let { LogManager.getLogger("fallback").log(event.level, "LOST MESSAGE: " + it) }
            LogManager.getLogger("fallback").log(event.level, "No MDCContext found stacktrace:", Exception("Stack trace marker:"))
        } else {
            // Two threads can both miss here, and createAppender decides which of their delegates
            // is kept.
            val appender = appenders[domain] ?: createAppender(domain)
            appender.append(event)
        }
    }

    private fun createAppender(domain: String): RollingFileAppender {
        val folder = Log4j2Factory.getLogFolder(domain)
        // Each domain has its own folder, while the file name is the same for all domains.
        val filePath = File(folder, file).absolutePath

        return RollingFileAppenderBuilder()
                .withName(name + "@" + domain) //NON-NLS
                .withFileName(filePath)
                .withFilePattern(Log4j2Factory.filePattern(filePath))
                .withLayout(layout)
                .withFilter(filter)
                .withCreateOnDemand(true)
                .withPolicy(Log4j2Factory.triggeringPolicy(fileSize))
                .withStrategy(Log4j2Factory.rolloverStrategy(folder, config))
                .build().let { created -> appenders.putIfAbsent(domain, created)?.also { created.stop() } ?: created }
    }

    // concrete type for the self-referencing generic of RollingFileAppender.Builder
    class RollingFileAppenderBuilder : RollingFileAppender.Builder<RollingFileAppenderBuilder>()

}
