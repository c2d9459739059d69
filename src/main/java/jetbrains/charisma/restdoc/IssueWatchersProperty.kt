/*
 * Exposes an issue's watchers object as a read-only property reference; get fails with
 * ClassCastException on a non-Issue receiver.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import kotlin.jvm.internal.PropertyReference1Impl

internal object IssueWatchersProperty : PropertyReference1Impl(Issue::class, "watchers", "getWatchers()Ljetbrains/charisma/persistent/issue/IssueWatchers;"){

    override fun get(receiver: Any?): Any? {
        return (receiver as Issue).watchers
    }

}
