package jetbrains.youtrack.scheduling

import java.util.concurrent.atomic.AtomicBoolean

import jetbrains.charisma.persistent.isReadonly
import jetbrains.exodus.env.ReadonlyTransactionException
import jetbrains.youtrack.api.application.AppLifecycleListener

import mu.KLogging

import org.quartz.Job
import org.quartz.JobExecutionContext
import org.quartz.Scheduler
import org.quartz.SchedulerException
import org.quartz.Trigger
import org.springframework.beans.factory.annotation.Autowired

import webr.framework.controller.BeanContainer
import webr.framework.controller.WebLocalScope

abstract class LocalScheduling : Job, AppLifecycleListener {

    @Autowired
    private lateinit var quartzScheduler: Scheduler

    @Autowired
    protected lateinit var quartzFactory: QuartzParametersFactory

    @Volatile
    lateinit protected var trigger: Trigger

    open val useTnx: Boolean = true

    val name: String get() = javaClass.simpleName

    private val beanContainer: BeanContainer by lazy { WebLocalScope.getContainer() }

    private val running = AtomicBoolean(false)

    open fun shouldSchedule(): Boolean {
        return true
    }

    open fun shouldExecute(): Boolean {
        return true
    }

    override fun start() {
        try {
            // The trigger is built even when shouldSchedule is false, so stop and reschedule can
            // still read its key.
            updateTrigger()
            if (shouldSchedule()) {
                quartzScheduler.scheduleJob(quartzFactory.newJob(this), trigger)
                logger.debug { "$name started" }
            }
        } catch (e: SchedulerException) {
            logger.error(e) { "Job $name can't be scheduled, internal error." }
        }
    }

    override fun stop() {
        try {
            if (!quartzScheduler.isShutdown) {
                // stop may run before start has assigned a trigger.
                if (this::trigger.isInitialized) {
                    logger.info { "Stopping '$name'" }
                    quartzScheduler.unscheduleJob(trigger.key)
                    logger.trace { "'$name' stopped" }
                }
            }
        } catch (e: SchedulerException) {
            // Unlike start and reschedule, stop propagates scheduler failures.
            throw RuntimeException(e)
        }
    }

    open fun reschedule() {
        try {
            updateTrigger()
            // If the trigger is not registered, for example because start skipped it, this
            // schedules it fresh.
            if (quartzScheduler.checkExists(trigger.key)) {
                val date = quartzScheduler.rescheduleJob(trigger.key, trigger)
                if (date == null) {
                    logger.error("Job $name can't be rescheduled!")
                } else {
                    logger.info("Job $name rescheduled at $date")
                }
            } else {
                start()
            }
        } catch (e: SchedulerException) {
            logger.error(e) { "Job $name can't be rescheduled." }
        } catch (e: UnsupportedOperationException) {
            logger.error(e) { "Job $name can't be rescheduled." }
        }
    }

    abstract fun createTrigger(): Trigger

    abstract fun execute()

    override fun execute(context: JobExecutionContext) {
        // Quartz may call a different Job instance than the scheduled bean, so the bean stored
        // under beanReference supplies the container and the running flag.
        val localScheduling = context.jobDetail.jobDataMap[beanReference] as LocalScheduling
        if (useTnx) {
            localScheduling.beanContainer.asLocalRunnable {
                localScheduling.doJob()
            }.run()

        } else {
            localScheduling.beanContainer.asNonTxLocalRunnable {
                localScheduling.doJob()
            }.run()
        }
    }

    private fun doJob() {
        // Overlapping fires are skipped rather than queued. shouldExecute is checked first, so a
        // refused run never sets the flag.
        if (shouldExecute() && running.compareAndSet(false, true)) {
            try {
                execute()
            } catch (e: ReadonlyTransactionException) {
                // write attempts are expected to fail while the application is read-only
                if (!isReadonly()) {
                    throw e
                }
            } finally {
                // Resetting in finally keeps a failed run from blocking every later fire.
                running.set(false)
            }
        }
    }

    private fun updateTrigger() {
        // createTrigger runs inside this bean's container. The caller's thread-local container is
        // restored afterwards, or cleared if there was none.
        synchronized(this) {
            val oldContainer = WebLocalScope.getContainerDontCreate()
            WebLocalScope.setLocalBeanContainer(beanContainer)
            try {
                trigger = createTrigger()
            } finally {
                if (oldContainer != null) {
                    WebLocalScope.setLocalBeanContainer(oldContainer)
                } else {
                    WebLocalScope.removeLocalBeanContainer()
                }
            }
        }
    }

    companion object : KLogging() {
        const val beanReference = "beanReference"
    }
}
