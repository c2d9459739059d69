/*
 * Looks up the `localizer` bean anew on each call or property read.
 */
package jetbrains.youtrack.core.l10n

import jetbrains.springframework.configuration.runtime.ServiceLocator

fun getLocalizer(): ILocalizer = ServiceLocator.getBean("localizer") as ILocalizer

val localizer: ILocalizer
    @JvmName("localizerBean")
    get() = getLocalizer()
