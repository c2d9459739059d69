/*
 * A Spring component that holds two startup flags, both false until changed by code in the same
 * module.
 */
package jetbrains.youtrack.persistent

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.annotations.LocalScoped
import org.springframework.stereotype.Component

@Component("applicationStartupStateHolder")
@LocalScoped
open class ApplicationStartupStateHolder {
    /**
     * Both setters are internal, so only code in this module can change the flags.
     */
    internal var isApplicationFirstRun = false
    internal var redirectToWelcomeForm = false
}

val applicationStartupStateHolder: ApplicationStartupStateHolder
    get() = ServiceLocator.getBean("applicationStartupStateHolder") as ApplicationStartupStateHolder
