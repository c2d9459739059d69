package jetbrains.charisma.persistent

import jetbrains.charisma.persistence.user.User
import jetbrains.youtrack.api.misc.ImageSupport
import jetbrains.youtrack.gaprest.db.DatabaseEntity

abstract class Attachment : DatabaseEntity() {
    abstract var name: String?
    abstract fun getAuthor(): User?
    abstract fun getCreated(): Long
    /**
     * Besides name, only updated is writable here. Creation time, size and the other values are
     * read-only.
     */
    abstract var updated: Long
    abstract fun getSize(): Long
    abstract fun getUrl(): String?
    abstract fun getExtension(): String?
    abstract fun getCharset(): String?
    abstract fun getMimeType(): String?
    abstract fun getMetaData(): String?
    abstract fun getDraft(): Boolean
    abstract fun getRemoved(): Boolean
    abstract fun getImageDimensions(): ImageSupport.Dimension
}
