/*
 * Produces downscaled preview streams for stored image files, falling back to the original content
 * when scaling is not needed or fails. getThumbnail rejects unflushed entities, then passes
 * getImageThumbnailSafe a getter that re-reads content inside a read-only transactional block.
 * getImageThumbnail decodes through BigBufferedImage, picks the output format on the FileMeta,
 * shrinks the image with scale and encodes it to an in-memory stream. The FileMeta is changed
 * along the way (format, size), so callers should read it after the call. Decoded and scaled
 * images are released with BigBufferedImage.dispose in finally blocks.
 */
package jetbrains.charisma.persistence.attachments

import com.mortennobel.imagescaling.ThumbnailRescaleOp
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.util.Locale
import java.util.concurrent.TimeoutException
import javax.imageio.IIOException
import javax.imageio.ImageIO
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.exodus.util.LightByteArrayOutputStream
import jetbrains.youtrack.core.persistent.FileMeta
import jetbrains.youtrack.core.persistent.XdPersistentFile
import jetbrains.youtrack.persistent.XdAttachmentThumbnail

private val originalImageMsg = "Failed to create thumbnail for image. Will return original image"

@JvmOverloads
fun XdPersistentFile.getThumbnail(maxWidth: Int, maxHeight: Int, cropped: Boolean, fileMeta: FileMeta = FileMeta(this)): InputStream {
    val e = entity
    // Previews are built only from stored content, because contentGetter reads it back through the
    // store. A new entity, or one whose content changed in this transaction, is rejected.
    if (e is TransientEntity && (e.isNew || e.hasChanges("content"))) {
        throw UnsupportedOperationException("Can't preview un-flushed file content")
    }

    // The getter may run twice: once to decode, and again when the image is already small enough.
    // Each call reads content afresh instead of reusing one stream.
    val contentGetter = { (e.store as TransientEntityStore).transactional(readonly = true) { content!! } }
    val content = this.content ?: throw IllegalStateException("No file content")
    val result = getImageThumbnailSafe(maxWidth, maxHeight, cropped, fileMeta, contentGetter)
    // If a stream came back, the directly read content is closed and that stream is returned. On
    // null (failure or nothing decoded), the caller gets the original content stream.
    return result?.also { content.close() } ?: content
}

/**
 * Never throws. Expected decoding failures are logged at info, with the stack only at trace.
 * Timeouts and removed entities are logged at warn, anything else at error, and all of them yield
 * null.
 */
fun getImageThumbnailSafe(maxWidth: Int, maxHeight: Int, cropped: Boolean, fileMeta: FileMeta, getter: () -> InputStream?): InputStream? {
    try {
        return getImageThumbnail(maxWidth, maxHeight, cropped, fileMeta, getter)
    } catch (e: ArrayIndexOutOfBoundsException) {
        XdPersistentFile.logger.info { imageError(e, fileMeta) }
        XdPersistentFile.logger.trace("", e)
    } catch (e: NullPointerException) {
        XdPersistentFile.logger.info { imageError(e, fileMeta) }
        XdPersistentFile.logger.trace("", e)
    } catch (e: IllegalArgumentException) {
        XdPersistentFile.logger.info { imageError(e, fileMeta) }
        XdPersistentFile.logger.trace("", e)
    } catch (e: IIOException) {
        XdPersistentFile.logger.info { imageError(e, fileMeta) }
        XdPersistentFile.logger.trace("", e)
    } catch (e: TimeoutException) {
        XdPersistentFile.logger.warn(e) { "Timeout while calculating image thumbnail for ${fileMeta.name}, mime type: ${fileMeta.mimeType}" }
    } catch (e: EntityRemovedInDatabaseException) {
        XdPersistentFile.logger.warn { "Can't create image thumbnail: ${e.message}" }
    } catch (t: Throwable) {
        XdPersistentFile.logger.error(t) { originalImageMsg + ", mime type: ${fileMeta.mimeType}" }

    }
    return null
}

/**
 * When the band counts match, the raster is copied directly. Otherwise, drawing through Graphics
 * converts the pixels.
 */
fun BufferedImage.draw(part: BufferedImage, x: Int, y: Int) {
    val source = part.raster
    val target = raster
    if (source.numBands != target.numBands) {
        graphics.drawImage(part, x, y, null)
    } else {
        target.setRect(x, y, source)
    }
}

private fun getImageThumbnail(maxWidth: Int, maxHeight: Int, cropped: Boolean, fileMeta: FileMeta, streamGetter: () -> InputStream?): InputStream? {
    val image = BigBufferedImage.read(streamGetter) ?: return null

    try {
        val width = image.width
        val height = image.height

        // Only images that exceed either bound are re-encoded. For example, 800x600 with limits
        // 1024x768 is returned as the stream from streamGetter.
        if (width > maxWidth || height > maxHeight) {

            // PNG becomes the default output, and mime types listed in formatsToConvertToPNG force
            // PNG. The lookup lowercases the type with the default locale.
            fileMeta.usePngAsDefault()
            if (fileMeta.mimeType != null &&
                    XdAttachmentThumbnail.formatsToConvertToPNG.contains(fileMeta.mimeType!!.toLowerCase(Locale.getDefault()))) {
                fileMeta.forcePng()
            }

            // For JPEG, noAlpha makes scale allocate a TYPE_INT_RGB target on the multi-step path.
            val isJpeg = fileMeta.mimeType == "image/jpeg"
            val thumbImage = image.scale(maxWidth, maxHeight, width, height, cropped, isJpeg)

            return try {
                val out = LightByteArrayOutputStream()
                ImageIO.write(thumbImage, fileMeta.format, out)
                val byteArray = out.toByteArray()
                // The size is overwritten with the encoded thumbnail length, not the source
                // length.
                fileMeta.size = byteArray.size.toLong()
                ByteArrayInputStream(byteArray)
            } finally {
                BigBufferedImage.dispose(thumbImage)
            }
        } else {
            return streamGetter()
        }
    } finally {
        BigBufferedImage.dispose(image)
    }
}

fun BufferedImage.scale(maxWidth: Int, maxHeight: Int, width: Int, height: Int, cropped: Boolean, noAlpha: Boolean): BufferedImage {
    val xRatio = maxWidth.toDouble() / width
    val yRatio = maxHeight.toDouble() / height
    // Cropped mode fills the box using the larger ratio, while fit mode uses the smaller one, and
    // the cap of 1 stops images from growing. For 2000x1000 into 200x200, fit gives 0.1 and a
    // 200x100 result. Cropped gives 0.2 and 400x200, which is then trimmed to 200x200.
    val ratio = Math.min(1.0, if (cropped) Math.max(xRatio, yRatio) else Math.min(xRatio, yRatio))

    // Reductions below MAX_RESAMPLING_RATIO use the single ThumbnailRescaleOp into a
    // BigBufferedImage buffer with the source color model. Milder ones go through
    // BigImageMultiStepRescaleOp.
    val thumbnail = ratio < FileMeta.MAX_RESAMPLING_RATIO
    val thumbWidth = (width * ratio).toInt()
    val thumbHeight = (height * ratio).toInt()

    val image = if (thumbnail) {
        val op = ThumbnailRescaleOp(thumbWidth, thumbHeight)
        op.filter(this, BigBufferedImage.allocate(colorModel, thumbWidth, thumbHeight))
    } else {
        val image = if (noAlpha) BufferedImage(thumbWidth, thumbHeight, BufferedImage.TYPE_INT_RGB) else null
        BigImageMultiStepRescaleOp(thumbWidth, thumbHeight).filter(this, image)
    }

    // getSubimage keeps the top-left region and shares the scaled raster, trimming whatever
    // overflows the box.
    return if (cropped) {
        image.getSubimage(0, 0, if (thumbWidth > maxWidth) maxWidth else thumbWidth,
                if (thumbHeight > maxHeight) maxHeight else thumbHeight)
    } else {
        image
    }
}

private fun imageError(e: Throwable, fileMeta: FileMeta) = "Failed to create thumbnail for image. Will return original image. " + e.javaClass.name + " " + e.message + ", mime type: " + fileMeta.mimeType
