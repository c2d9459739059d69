/*
 * Declares a lookup of an entity's latest recorded change, reached through the eventService bean.
 */
package jetbrains.youtrack.api.events

import jetbrains.springframework.configuration.runtime.ServiceLocator
import kotlinx.dnq.XdEntity

/**
 * The recorded changes of entities.
 */
interface EventService {
    fun getLastEvent(entity: XdEntity): Event?
}

val eventService: EventService
    get() = ServiceLocator.getBean("eventService") as EventService
