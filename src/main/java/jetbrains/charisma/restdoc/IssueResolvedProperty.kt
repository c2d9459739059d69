/*
 * Exposes an issue's resolution timestamp as a mutable property reference; set accepts null or a
 * Long, and any other value throws ClassCastException.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object IssueResolvedProperty : MutablePropertyReference1Impl(Issue::class, "resolved", "getResolved()Ljava/lang/Long;"){

    override fun get(receiver: Any?): Any? {
        return (receiver as Issue).resolved
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as Issue).resolved = value as Long?
    }

}
