/*
 * Wraps a raw comment entity into the resource class that matches its stored entity type, so draft
 * and published comments each come back as their own BaseIssueComment subclass.
 */
package jetbrains.charisma.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.persistent.XdDraftComment
import jetbrains.youtrack.persistent.XdIssueComment

object Comments {
    /**
     * Keyed by persistent entity type name and filled once, when the object initialises.
     */
    private val commentClassesMapping: Map<String, Class<out DatabaseEntity>> = object : HashMap<String, Class<out DatabaseEntity>>() {
        init {
            this[XdDraftComment.entityType] = DraftIssueComment::class.java
            this[XdIssueComment.entityType] = IssueComment::class.java
        }
    }

    fun wrapComment(comment: Entity): BaseIssueComment {
        return XodusDatabase.wrapWithTypeNames(commentClassesMapping, comment) as BaseIssueComment
    }
}
