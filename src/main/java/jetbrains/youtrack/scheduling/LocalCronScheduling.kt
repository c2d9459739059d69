package jetbrains.youtrack.scheduling

import org.quartz.Trigger

/**
 * A job of the domain that runs by a cron expression (six fields, seconds first).
 */
abstract class LocalCronScheduling : LocalScheduling() {
    abstract val cron: String

    override fun createTrigger(): Trigger = quartzFactory.newTrigger(this, cron)
}
