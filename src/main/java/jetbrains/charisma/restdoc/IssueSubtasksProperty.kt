/*
 * Exposes an issue's subtasks link as a read-only property reference, reading it after casting the
 * receiver to Issue.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import kotlin.jvm.internal.PropertyReference1Impl

internal object IssueSubtasksProperty : PropertyReference1Impl(Issue::class, "subtasks", "getSubtasks()Ljetbrains/charisma/persistent/link/IssueLink;"){

    override fun get(receiver: Any?): Any? {
        return (receiver as Issue).subtasks
    }

}
