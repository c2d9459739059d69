/*
 * Log4j2 plugin that builds a rolling file appender and exposes it as an Appender by forwarding
 * every call to the built instance. Log4j2 calls the factory with the configured name, file,
 * optional filter and configuration. The file name is resolved against a folder that depends on
 * hosting mode. Log4j2Factory supplies the archive pattern, layout, triggering policy and cleanup
 * strategy, and the cleanup strategy works on that same folder.
 */
package jetbrains.youtrack.logging

import java.io.File
import jetbrains.charisma.main.config.ConfigurationUtil
import org.apache.logging.log4j.core.Appender
import org.apache.logging.log4j.core.Core
import org.apache.logging.log4j.core.Filter
import org.apache.logging.log4j.core.appender.AbstractAppender
import org.apache.logging.log4j.core.appender.RollingFileAppender
import org.apache.logging.log4j.core.config.Configuration
import org.apache.logging.log4j.core.config.plugins.Plugin
import org.apache.logging.log4j.core.config.plugins.PluginAttribute
import org.apache.logging.log4j.core.config.plugins.PluginConfiguration
import org.apache.logging.log4j.core.config.plugins.PluginElement
import org.apache.logging.log4j.core.config.plugins.PluginFactory

@Plugin(
  name = "HostedAwareRollingFileAppender",
  category = Core.CATEGORY_NAME,
  elementType = Appender.ELEMENT_TYPE
)
class HostedAwareRollingFileAppender(delegate: AbstractAppender) : Appender by delegate {
  companion object {
    @PluginFactory
    @JvmStatic
    fun create(
      @PluginAttribute("name") name: String,
      @PluginAttribute("file") file: String,
      @PluginElement("filter") filter: Filter?,
      @PluginConfiguration config: Configuration
    ): HostedAwareRollingFileAppender {
      val folder = logFolder()
      // The configured file is taken relative to the chosen folder, so the rolled archives and the
      // delete action share one directory.
      val filePath = File(folder, file).absolutePath

      val appender = RollingFileAppenderBuilder()
        .withName(name)
        .withFileName(filePath)
        .withFilePattern(Log4j2Factory.filePattern(filePath))
        .withFilter(filter)
        .withLayout(Log4j2Factory.layout("%d{DATE} %-5p [%-30.30c{1}] [%-15.15t] [%X{username}] %m%n %ex"))
        .withCreateOnDemand(false)
        .withLocking(false)
        .withPolicy(Log4j2Factory.triggeringPolicy("10 MB"))
        .withStrategy(Log4j2Factory.rolloverStrategy(folder, config))
        .build()

      return HostedAwareRollingFileAppender(appender)
    }

    /**
     * Hosted mode uses the global log dir property, which has no default here; otherwise the
     * logDir property is used, falling back to .youtrack/logs under the user's home.
     */
    private fun logFolder(): String {
      return if (ConfigurationUtil.isYoutrackHosted) {
        System.getProperty("jetbrains.youtrack.hostedGlobalLogDir")
      } else {
        val fallbackForTests = System.getProperty("user.home") + "/.youtrack/logs"
        System.getProperty("jetbrains.youtrack.logDir", fallbackForTests)
      }
    }
  }

  /**
   * Closes the self-referencing generic of RollingFileAppender.Builder, so a builder can be
   * created and its with-calls chained.
   */
  class RollingFileAppenderBuilder : RollingFileAppender.Builder<RollingFileAppenderBuilder>()
}
