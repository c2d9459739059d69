/*
 * Per-thread controls for event markers and suppression, plus a top-level function that fetches
 * the eventIssueListener bean from ServiceLocator and casts it.
 */
package jetbrains.charisma.event

import jetbrains.exodus.database.TransientStoreSessionListener
import jetbrains.springframework.configuration.runtime.ServiceLocator

interface IEventIssueListener : TransientStoreSessionListener {
    fun addCurrentEventMarker(marker: EventMarker)
    fun removeCurrentEventMarker()
    fun getCurrentMarkerAdded(): EventMarker?
    fun getCurrentTime(): Long
    fun addIgnoreThread()
    fun removeIgnoreThread()
}

fun getEventIssueListener(): IEventIssueListener {
    return ServiceLocator.getBean("eventIssueListener") as IEventIssueListener
}
