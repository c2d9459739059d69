/*
 * Exposes an SSE subscription as a REST resource with a ticket, read through a delegate from the
 * JSON-ignored _ticket field; canAccess always returns true.
 */
package jetbrains.youtrack.eventSource

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.gaprest.RestInternal

@RestInternal
open class SseSubscription(
        @field:JsonIgnore
        var _ticket: String? = null
) : DelegateProvider<SseSubscription>() {

    /**
     * The id is the fixed string "ticket", the same for every instance.
     */
    override val id: String
        get() = "ticket"

    /**
     * The ticket held in [_ticket]; reading it before one is set fails with [IllegalArgumentException]
     */
    open val ticket: String by readOnlyDelegate { requireNotNull(_ticket) { "Not initialised" } }

    override fun canAccess(): Boolean = true

    companion object {
        const val SUBRESOURCE = "sseSubscription"
    }
}
