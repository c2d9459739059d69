/*
 * Top-level properties that look up these Spring beans by name from ServiceLocator on every access
 * and cast them.
 */
package jetbrains.charisma.date

import jetbrains.springframework.configuration.runtime.ServiceLocator

public val dateFormatter: DateTimeFormatters
    get() = ServiceLocator.getBean("dateTimeFormatters") as DateTimeFormatters

public val suitableTimezones: SuitableTimezones
    get() = ServiceLocator.getBean("suitableTimezones") as SuitableTimezones
