package jetbrains.youtrack.api.scheduling

import java.util.concurrent.Executor
import javax.annotation.PostConstruct
import javax.annotation.PreDestroy
import jetbrains.exodus.core.execution.Job
import jetbrains.youtrack.core.annotations.LocalScoped
import org.springframework.stereotype.Component
import webr.framework.controller.BeanContainerAwareSingleThreadDelegatingJobProcessor

/**
 * Runs short housekeeping tasks off the request threads.
 */
interface QuartzExecutor : Executor

/**
 * One worker thread; each task runs in the bean container current when it was handed in.
 */
@LocalScoped
@Component("quartzThreadExecutor")
class QuartzThreadExecutor : BeanContainerAwareSingleThreadDelegatingJobProcessor("QuartzThreadExecutor"), QuartzExecutor {
    @PostConstruct
    override fun start() {
        super.start()
    }

    @PreDestroy
    override fun finish() {
        super.finish()
    }

    override fun execute(command: Runnable) {
        queue(object : Job() {
            override fun execute() = command.run()
        })
    }
}
