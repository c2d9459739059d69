package jetbrains.youtrack.scheduling

import org.quartz.Scheduler
import org.quartz.impl.StdSchedulerFactory
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import java.util.Properties

/**
 * The scheduler of the jobs that run by time; its jobs are kept in memory and it is started once
 * the application is up.
 */
@Configuration
open class SchedulingConfiguration {
    @Bean("quartzScheduler", destroyMethod = "shutdown")
    open fun quartzScheduler(): Scheduler = StdSchedulerFactory(Properties().apply {
        setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME, "localScheduler")
        setProperty("org.quartz.scheduler.skipUpdateCheck", "true")
        setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool")
        setProperty("org.quartz.threadPool.threadCount", Integer.getInteger("jetbrains.youtrack.quartz.threads", 3).toString())
        setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore")
    }).scheduler
}
