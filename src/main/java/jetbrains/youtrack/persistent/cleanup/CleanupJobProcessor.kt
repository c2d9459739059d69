/*
 * Registers a named, single-thread, local-scoped job processor as a Spring service and ties its
 * start and finish to the bean lifecycle.
 */
package jetbrains.youtrack.persistent.cleanup

import javax.annotation.PostConstruct
import javax.annotation.PreDestroy

import jetbrains.youtrack.core.annotations.LocalScoped

import org.springframework.stereotype.Service

import webr.framework.controller.BeanContainerAwareSingleThreadDelegatingJobProcessor

@LocalScoped
@Service("cleanupJobProcessor")
class CleanupJobProcessor :
        BeanContainerAwareSingleThreadDelegatingJobProcessor("CleanupJobProcessor") {
    @PostConstruct
    override fun start() {
        super.start()
    }

    /**
     * Runs when the container shuts down, stopping the processor that was started after
     * construction.
     */
    @PreDestroy
    override fun finish() {
        super.finish()
    }
}
