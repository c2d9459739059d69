// Stands in for the web framework's job processor: one worker thread that runs each job inside the bean container current when it was queued.
package webr.framework.controller

import jetbrains.exodus.core.dataStructures.Priority
import jetbrains.exodus.core.execution.Job
import jetbrains.exodus.core.execution.ThreadJobProcessor

open class BeanContainerAwareSingleThreadDelegatingJobProcessor(name: String) : ThreadJobProcessor(name) {
    override fun queue(job: Job, priority: Priority?): Boolean = super.queue(ContainerJob(job, WebLocalScope.getContainerDontCreate()), priority)

    override fun queueIn(job: Job, millis: Long): Boolean = super.queueIn(ContainerJob(job, WebLocalScope.getContainerDontCreate()), millis)

    private class ContainerJob(val job: Job, val container: BeanContainer?) : Job() {
        override val name: String get() = job.name
        override val group: String get() = job.group

        override fun execute() {
            val previous = WebLocalScope.getContainerDontCreate()
            WebLocalScope.setLocalBeanContainer(container)
            try {
                job.run()
            } finally {
                WebLocalScope.setLocalBeanContainer(previous)
            }
        }

        override fun equals(other: Any?) = other is ContainerJob && other.job == job
        override fun hashCode() = job.hashCode()
    }
}
