/*
 * Exposes an issue's last-update timestamp as a mutable property reference; both accessors require
 * an Issue receiver, and set takes a nullable Long.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object IssueUpdatedProperty : MutablePropertyReference1Impl(Issue::class, "updated", "getUpdated()Ljava/lang/Long;"){

    override fun get(receiver: Any?): Any? {
        return (receiver as Issue).updated
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as Issue).updated = value as Long?
    }

}
