/*
 * Exposes an issue's parent link as a read-only property reference; get casts the receiver to
 * Issue before reading.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import kotlin.jvm.internal.PropertyReference1Impl

internal object IssueParentProperty : PropertyReference1Impl(Issue::class, "parent", "getParent()Ljetbrains/charisma/persistent/link/IssueLink;"){

    override fun get(receiver: Any?): Any? {
        return (receiver as Issue).parent
    }

}
