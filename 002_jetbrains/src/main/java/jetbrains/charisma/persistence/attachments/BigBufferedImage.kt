package jetbrains.charisma.persistence.attachments

import java.awt.Point
import java.awt.image.BandedSampleModel
import java.awt.image.BufferedImage
import java.awt.image.ColorModel
import java.awt.image.ComponentColorModel
import java.awt.image.DataBuffer
import java.io.File
import java.io.InputStream
import javax.imageio.ImageIO

internal fun File.allocateBigBufferedImage(sourceColorModel: ColorModel, width: Int, height: Int): BufferedImage {
  // The buffer is backed by this file rather than the heap.
  val buffer = BigBufferedImage.FileDataBuffer(this, width * height, 4)
  // One byte band per color component, matching the byte color model below.
  val sampleModel = BandedSampleModel(DataBuffer.TYPE_BYTE, width, height, sourceColorModel.numComponents)
  // Keeps the source's color space, component sizes and alpha, but switches storage to bytes so it
  // matches the sample model.
  val colorModel = ComponentColorModel(
          sourceColorModel.colorSpace,
          (0..sourceColorModel.numComponents - 1).map { sourceColorModel.getComponentSize(it) }.toIntArray(),
          sourceColorModel.hasAlpha(),
          sourceColorModel.isAlphaPremultiplied,
          sourceColorModel.transparency,
          DataBuffer.TYPE_BYTE
  )
  val raster = BigBufferedImage.SimpleRaster(sampleModel, buffer, Point(0, 0))
  return BigBufferedImage(
          colorModel,
          raster,
          colorModel.isAlphaPremultiplied,
          null
  )
}

/**
 * The stream is closed even if decoding throws; null means ImageIO found no reader for the data.
 */
fun (() -> InputStream).read(): BufferedImage? = invoke().use { stream -> ImageIO.read(stream) }
