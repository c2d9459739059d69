/*
 * Exposes an issue's creation timestamp as a mutable property reference; a non-Issue receiver or a
 * non-Long value throws ClassCastException.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object IssueCreatedProperty : MutablePropertyReference1Impl(Issue::class, "created", "getCreated()Ljava/lang/Long;"){

    override fun get(receiver: Any?): Any? {
        return (receiver as Issue).created
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as Issue).created = value as Long?
    }

}
