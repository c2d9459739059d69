/*
 * Shared Log4j2 building blocks for rolling file logs: pattern layouts, archive names, triggering
 * policies, a rollover strategy with age-based cleanup, and a log folder lookup. A caller combines
 * filePattern, triggeringPolicy and rolloverStrategy on one folder. The time policy rolls on the
 * date unit in filePattern, and the size policy rolls within that unit through the %i counter.
 */
package jetbrains.youtrack.logging

import java.nio.charset.StandardCharsets
import org.apache.logging.log4j.core.appender.rolling.CompositeTriggeringPolicy
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy
import org.apache.logging.log4j.core.appender.rolling.RolloverStrategy
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy
import org.apache.logging.log4j.core.appender.rolling.TimeBasedTriggeringPolicy
import org.apache.logging.log4j.core.appender.rolling.TriggeringPolicy
import org.apache.logging.log4j.core.appender.rolling.action.DeleteAction
import org.apache.logging.log4j.core.appender.rolling.action.Duration
import org.apache.logging.log4j.core.appender.rolling.action.IfLastModified
import org.apache.logging.log4j.core.appender.rolling.action.PathSortByModificationTime
import org.apache.logging.log4j.core.config.Configuration
import org.apache.logging.log4j.core.layout.PatternLayout
import org.slf4j.MDC

@Suppress("unused")
object Log4j2Factory {
  /**
   * Lazy, so the property is read once on first use. It is null when unset, and any value other
   * than true (ignoring case) becomes false.
   */
  val EXTENDED_LOG_STORAGE_ALLOWED = lazy {
    System.getProperty("jetbrains.youtrack.logStorageAllowed")?.let { it.toBoolean() }
  }

  /**
   * The domain comes from the SLF4J MDC and defaults to local; each {domain} in the logDir
   * property is replaced. For example, /logs/{domain} with domain demo gives /logs/demo.
   */
  fun getLogFolder(domain: String = MDC.get("domain") ?: "local"): String {
    return System.getProperty("jetbrains.youtrack.logDir").replace("{domain}", domain)
  }

  fun triggeringPolicy(size: String): TriggeringPolicy {
    return CompositeTriggeringPolicy.createPolicy(
      // rotation interval follows the file pattern
      TimeBasedTriggeringPolicy
        .newBuilder()
        .build(),
      SizeBasedTriggeringPolicy.createPolicy(size)
    )
  }

  fun rolloverStrategy(folderPath: String, config: Configuration): RolloverStrategy {
    return DefaultRolloverStrategy
      .newBuilder()
      .withConfig(config)
      .withMax("50")
      .withCustomActions(arrayOf(deleteAction(folderPath, config)))
      .build()
  }

  private fun deleteAction(folderPath: String, config: Configuration): DeleteAction {
    // The nullable flag is compared with true, so both null and false keep the 60-day limit; only
    // an explicit true extends it to 365 days.
    val maxAge = Duration.parse(if (true == EXTENDED_LOG_STORAGE_ALLOWED.value) "365d" else "60d")

    // Scans one level deep, oldest first, without following links or test mode, and removes every
    // file in the folder older than maxAge, not only this appender's archives.
    return DeleteAction.createDeleteAction(
      folderPath,
      false,
      1,
      false,
      PathSortByModificationTime.createSorter(false),
      arrayOf(IfLastModified.createAgeCondition(maxAge)),
      null,
      config
    )
  }

  fun layout(layout: String): PatternLayout = PatternLayout
    .newBuilder()
    .withCharset(StandardCharsets.UTF_8)
    .withPattern(layout)
    .build()

  fun filePattern(filePath: String): String {
    // %d{MMM} adds the month abbreviation and %i the counter. In an English locale, app.log rolled
    // twice in March gives app.log.Mar_1 and app.log.Mar_2, so the time policy rolls monthly.
    return "$filePath.%d{MMM}_%i"
  }
}
