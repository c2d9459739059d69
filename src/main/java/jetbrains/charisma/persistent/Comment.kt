/*
 * Abstract database entity describing a comment's timestamps, author and editable text, all
 * supplied by subclasses.
 */
package jetbrains.charisma.persistent

import jetbrains.charisma.persistence.user.User
import jetbrains.youtrack.gaprest.db.DatabaseEntity

abstract class Comment : DatabaseEntity() {
    abstract val created: Long?
    abstract val updated: Long?

    abstract val author: User?
    abstract var text: String?
}
