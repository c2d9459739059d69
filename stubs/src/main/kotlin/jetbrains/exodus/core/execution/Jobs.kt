// Stand-in for the entity database's job processors: queued jobs run by worker threads, and a shared timer for periodic tasks.
package jetbrains.exodus.core.execution

import jetbrains.exodus.core.dataStructures.Priority
import mu.KLogging
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

abstract class Job {
    @Volatile
    var processor: JobProcessor? = null
        internal set

    open val name: String get() = javaClass.simpleName
    open val group: String get() = javaClass.name

    protected abstract fun execute()

    internal fun run() = execute()

    override fun toString(): String = name
}

interface JobProcessor {
    val name: String
    val isDispatcherThread: Boolean
    fun start()
    fun finish()
    fun queue(job: Job): Boolean = queue(job, Priority.normal)
    fun queue(job: Job, priority: Priority?): Boolean
    fun queueIn(job: Job, millis: Long): Boolean
    fun pendingJobs(): Int
    fun waitForJobs(spinTimeout: Long)
}

/**
 * Runs queued jobs on [threadCount] worker threads, higher priority first, in queueing order
 * within a priority. A job equal to one already waiting is not queued again.
 */
open class MultiThreadDelegatingJobProcessor(override val name: String, private val threadCount: Int) : JobProcessor {
    private class Entry(val job: Job, val priority: Priority, val seq: Long) : Comparable<Entry> {
        override fun compareTo(other: Entry): Int = other.priority.compareTo(priority).takeIf { it != 0 } ?: seq.compareTo(other.seq)
    }

    /**
     * Every worker thread here takes jobs from this one shared queue, so any worker may run any
     * job. The Xodus class instead hands each job to one of its own single-thread processors,
     * chosen by the job's hash.
     */
    private val queue = PriorityBlockingQueue<Entry>()
    private val seq = AtomicLong()
    private val running = AtomicInteger()
    private val threads = CopyOnWriteArrayList<Thread>()
    private val workerThreads = ThreadLocal<Boolean>()
    @Volatile
    private var finished = false

    override val isDispatcherThread: Boolean get() = workerThreads.get() == true

    @Synchronized
    override fun start() {
        if (threads.isNotEmpty()) return
        finished = false
        repeat(threadCount.coerceAtLeast(1)) { i ->
            threads.add(Thread({ work() }, if (threadCount > 1) "$name-$i" else name).apply { isDaemon = true; start() })
        }
    }

    private fun work() {
        workerThreads.set(true)
        while (!finished) {
            val entry = try {
                queue.poll(100, TimeUnit.MILLISECONDS)
            } catch (e: InterruptedException) {
                break
            } ?: continue
            running.incrementAndGet()
            try {
                entry.job.run()
            } catch (t: Throwable) {
                logger.error(t) { "Job ${entry.job} failed in $name" }
            } finally {
                running.decrementAndGet()
            }
        }
    }

    @Synchronized
    override fun finish() {
        finished = true
        threads.forEach { it.interrupt() }
        threads.clear()
    }

    override fun queue(job: Job, priority: Priority?): Boolean {
        if (finished) return false
        synchronized(queue) {
            if (queue.any { it.job == job }) return false
            job.processor = this
            queue.add(Entry(job, priority ?: Priority.normal, seq.getAndIncrement()))
        }
        if (threads.isEmpty()) start()
        return true
    }

    override fun queueIn(job: Job, millis: Long): Boolean {
        timer.schedule({ queue(job) }, millis, TimeUnit.MILLISECONDS)
        return true
    }

    override fun pendingJobs(): Int = queue.size

    override fun waitForJobs(spinTimeout: Long) {
        if (isDispatcherThread) return
        while (queue.isNotEmpty() || running.get() > 0) {
            Thread.sleep(spinTimeout.coerceAtLeast(1))
        }
    }

    companion object : KLogging() {
        private val timer = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "JobProcessor timer").apply { isDaemon = true } }
    }
}

/** Runs queued jobs on one thread. */
open class ThreadJobProcessor(name: String) : MultiThreadDelegatingJobProcessor(name, 1)

/** Runs registered tasks about once a second until they tell they have expired. */
object SharedTimer {
    interface ExpirablePeriodicTask : Runnable {
        fun isExpired(): Boolean
    }

    private const val PERIOD = 1000L
    private val executor = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "SharedTimer").apply { isDaemon = true } }

    @JvmStatic
    fun registerPeriodicTask(task: ExpirablePeriodicTask) = registerPeriodicTaskIn(task, PERIOD)

    @JvmStatic
    fun registerPeriodicTaskIn(task: ExpirablePeriodicTask, millis: Long) {
        val future = java.util.concurrent.atomic.AtomicReference<java.util.concurrent.ScheduledFuture<*>>()
        future.set(executor.scheduleWithFixedDelay({
            if (task.isExpired()) {
                throw TaskExpired
            } else {
                try {
                    task.run()
                } catch (t: Throwable) {
                    MultiThreadDelegatingJobProcessor.logger.error(t) { "Periodic task failed" }
                }
            }
        }, millis, PERIOD, TimeUnit.MILLISECONDS))
    }

    /** Ends the repetition of an expired task. */
    private object TaskExpired : RuntimeException() {
        private fun readResolve(): Any = TaskExpired
    }
}
