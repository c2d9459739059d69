/*
 * Scales an image to an exact target size in passes, halving each dimension per pass until it
 * meets the target, with the given interpolation hint. Intermediate images come from
 * BigBufferedImage.allocate and are freed once the next pass is drawn from them. The input is
 * never freed, and a caller's destination is used only for the final pass.
 */
package jetbrains.charisma.persistence.attachments

import com.mortennobel.imagescaling.AdvancedResizeOp
import com.mortennobel.imagescaling.DimensionConstrain
import java.awt.RenderingHints
import java.awt.image.BufferedImage

class BigImageMultiStepRescaleOp(dstWidth: Int, dstHeight: Int, private val renderingHintInterpolation: Any = RenderingHints.VALUE_INTERPOLATION_BILINEAR) :
        AdvancedResizeOp(DimensionConstrain.createAbsolutionDimension(dstWidth, dstHeight)) {

  override fun doFilter(img: BufferedImage, dest: BufferedImage?, dstWidth: Int, dstHeight: Int): BufferedImage {
    var previous = img
    var w = img.width
    var h = img.height

    // Halve each dimension per step, never going below the target size
    var current: BufferedImage
    // For example, 1000x400 to 300x300 gives 500x300, then 300x300; a dimension already at or
    // below its target jumps straight to it.
    do {
      if (w > dstWidth) {
        w /= 2
        if (w < dstWidth) {
          w = dstWidth
        }
      } else {
        w = dstWidth
      }
      if (h > dstHeight) {
        h /= 2
        if (h < dstHeight) {
          h = dstHeight
        }
      } else {
        h = dstHeight
      }
      current = if (dest != null && dest.width == w && dest.height == h && w == dstWidth && h == dstHeight) dest else BigBufferedImage.allocate(img.colorModel, w, h)
      val g = current.createGraphics()
      g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, this.renderingHintInterpolation)
      g.drawImage(previous, 0, 0, w, h, null)
      g.dispose()
      if (previous !== img) BigBufferedImage.dispose(previous)
      previous = current
    } while (w != dstWidth || h != dstHeight)

    return current
  }

}
