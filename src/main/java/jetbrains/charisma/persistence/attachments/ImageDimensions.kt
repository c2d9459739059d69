/*
 * Holds an image's width and height as query parameters; -1 in either gives no dimension.
 */
package jetbrains.charisma.persistence.attachments

import jetbrains.youtrack.api.misc.ImageSupport

data class ImageDimensions(override val width: Int, override val height: Int) : ImageSupport.Dimension {
  override val stringValue: String
    get() =
          if (width != -1 && height != -1)
            "rw=$width&rh=$height"
          else
            NoDimension.stringValue
}
