/*
 * Builds Quartz triggers and job details for a LocalScheduling instance. Each trigger embeds a
 * fresh JobDetail from newJob, and both are keyed by the job's name in the domainName group, so
 * the trigger and its job share one identity.
 */
package jetbrains.youtrack.scheduling

import jetbrains.charisma.main.domainName
import org.quartz.CronExpression
import org.quartz.CronScheduleBuilder
import org.quartz.JobBuilder
import org.quartz.JobDataMap
import org.quartz.JobDetail
import org.quartz.ScheduleBuilder
import org.quartz.Trigger
import org.quartz.TriggerBuilder
import org.springframework.stereotype.Service

@Service
class QuartzParametersFactory {
    fun newTrigger(job: LocalScheduling, cron: String): Trigger {
        // CronExpression's constructor throws ParseException on a malformed cron string, so no
        // trigger is built.
        val builder = CronScheduleBuilder.cronSchedule(CronExpression(cron))
        return newTrigger(job, builder)
    }

    fun newTrigger(job: LocalScheduling, schedule: ScheduleBuilder<out Trigger>): Trigger {
        val trigger = TriggerBuilder.newTrigger()
                .withIdentity(job.name, domainName).forJob(newJob(job))
                .withSchedule(schedule).build()
        return trigger
    }

    fun newJob(job: LocalScheduling): JobDetail {
        val detail = JobBuilder.newJob(job.javaClass)
                .withIdentity(job.name, domainName)
                .usingJobData(JobDataMap(mapOf(LocalScheduling.beanReference to job)))
                .storeDurably(false)
                .build()
        return detail
    }
}
