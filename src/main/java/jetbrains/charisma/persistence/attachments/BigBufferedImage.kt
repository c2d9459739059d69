package jetbrains.charisma.persistence.attachments

import java.awt.Point
import java.awt.image.BandedSampleModel
import java.awt.image.BufferedImage
import java.awt.image.ColorModel
import java.awt.image.ComponentColorModel
import java.awt.image.DataBuffer
import java.awt.image.SampleModel
import java.awt.image.WritableRaster
import java.io.File
import java.io.RandomAccessFile
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.util.Hashtable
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

/**
 * A picture too large to keep on the heap: its pixels are kept in a temporary file, mapped into
 * memory, which is deleted when the picture is disposed of.
 */
class BigBufferedImage(colorModel: ColorModel, raster: WritableRaster, isRasterPremultiplied: Boolean, properties: Hashtable<*, *>?)
    : BufferedImage(colorModel, raster, isRasterPremultiplied, properties) {

    /** Banks of bytes mapped from a file, one after another. */
    class FileDataBuffer(private val file: File, size: Int, numBanks: Int) : DataBuffer(TYPE_BYTE, size, numBanks) {
        private val access = RandomAccessFile(file, "rw")
        private val banks: Array<MappedByteBuffer> = Array(numBanks) {
            access.channel.map(FileChannel.MapMode.READ_WRITE, it.toLong() * size, size.toLong())
        }

        override fun getElem(bank: Int, i: Int): Int = banks[bank].get(i).toInt() and 0xff

        override fun setElem(bank: Int, i: Int, value: Int) {
            banks[bank].put(i, value.toByte())
        }

        fun dispose() {
            access.close()
            file.delete()
        }
    }

    class SimpleRaster(sampleModel: SampleModel, dataBuffer: DataBuffer, origin: Point) : WritableRaster(sampleModel, dataBuffer, origin)

    companion object {
        /** Pictures of up to this many pixels are kept on the heap. */
        private val MAX_PIXELS_IN_MEMORY = Integer.getInteger("jetbrains.youtrack.attachments.maxPixelsInMemory", 16 * 1024 * 1024)

        /** An empty picture of the size with the colors of the model, in a file when it is large. */
        fun allocate(colorModel: ColorModel, width: Int, height: Int): BufferedImage =
                if (width.toLong() * height <= MAX_PIXELS_IN_MEMORY) {
                    BufferedImage(colorModel, colorModel.createCompatibleWritableRaster(width, height), colorModel.isAlphaPremultiplied, null)
                } else {
                    File.createTempFile("image", ".raw").apply { deleteOnExit() }.allocateBigBufferedImage(colorModel, width, height)
                }

        /** Frees the file of a picture kept in one. */
        fun dispose(image: BufferedImage) {
            (image.raster.dataBuffer as? FileDataBuffer)?.dispose()
        }

        /** The picture the stream holds; null without a stream or when no reader knows its format. */
        fun read(getter: () -> InputStream?): BufferedImage? = getter()?.use { ImageIO.read(it) }
    }
}
