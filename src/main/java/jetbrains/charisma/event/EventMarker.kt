package jetbrains.charisma.event

import mu.KLogging

// todo: detaching of marker from event process could create problem (see ACCEPTED/REJECTED behind, where link removing should be added to some acceptance marker
class EventMarker {
    /**
     * Must be unique among marker beans; assertEventMarkers rejects duplicates at startup.
     */
    var id: Byte = 0
    /**
     * A thread holds one marker; adding replaces any current one and logs a warning when it does.
     */
    fun add() {
        // todo: use context marker
        val replacedMarker = getEventIssueListener().getCurrentMarkerAdded()
        if (replacedMarker != null) {
            logger.warn("Possible conflict of event markers, replaced marker: ${replacedMarker.id}  substituted marker: $id")
        }
        getEventIssueListener().addCurrentEventMarker(this)
    }

    fun remove() {
        getEventIssueListener().removeCurrentEventMarker()
    }

    companion object : KLogging()
}
