/*
 * Looks up the cron validator by bean name on every access rather than caching it.
 */
package jetbrains.charisma.maintenance

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.scheduling.CronValidator

val cronValidator: CronValidator get() {
    return ServiceLocator.getBean("cronValidator") as CronValidator
}
