/*
 * Defines the abstract contract for stored attachment entities, exposing their file details,
 * authorship, timestamps, state flags and image dimensions. Only the name and the update time are
 * writable here, and everything else is read-only.
 */
package jetbrains.charisma.persistent

import jetbrains.charisma.persistence.user.User
import jetbrains.youtrack.api.misc.ImageSupport
import jetbrains.youtrack.gaprest.db.DatabaseEntity

abstract class Attachment : DatabaseEntity() {
    abstract var name: String?
    abstract val author: User?
    abstract val created: Long
    abstract var updated: Long
    abstract val size: Long
    abstract val url: String?
    abstract val extension: String?
    abstract val charset: String?
    abstract val mimeType: String?
    abstract val metaData: String?
    abstract val draft: Boolean
    abstract val removed: Boolean
    abstract val imageDimensions: ImageSupport.Dimension
}
