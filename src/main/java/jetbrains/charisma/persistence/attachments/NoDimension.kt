package jetbrains.charisma.persistence.attachments

import jetbrains.youtrack.api.misc.ImageSupport

/**
 * The size of a file that is no image, or whose size can't be read.
 */
object NoDimension : ImageSupport.Dimension {
    override val width: Int get() = -1
    override val height: Int get() = -1
    override val stringValue: String get() = "empty"
}
