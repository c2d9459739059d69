/*
 * Provides image dimensions, dimension-tagged URLs, resize checks and thumbnails for attachments.
 * A dimension is read from the attachment's metaData string when present; otherwise it is computed
 * from the file and written back later through a queued user UI action. canResize combines that
 * dimension with a MIME allow-list and a configurable area limit. tryCreateThumbnail returns a
 * matching thumbnail if one exists, or queues its creation, so writes happen only in deferred
 * actions and never in read-only mode.
 */
package jetbrains.charisma.persistence.attachments

import java.util.Locale
import jetbrains.charisma.executor.userUIActionsContainer
import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.persistent.isReadonly
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.api.misc.ImageSupport
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.FileMeta
import jetbrains.youtrack.core.persistent.XdPersistentFile
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.misc.PersistentFileService
import jetbrains.youtrack.persistent.XdAttachmentThumbnail
import jetbrains.youtrack.persistent.XdBaseAttachment
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.toList

class ImageSupportImpl(private val persistentFileService: PersistentFileService) : ImageSupport {

    override fun getAttachmentUrl(file: XdPersistentFile): String {
        val dimension = getDimension(file)
        // The dimension's string form is appended after "&". Calling getDimension here may also
        // queue a metaData write.
        return persistentFileService.urlOf(file, null, null, true) + "&" + dimension.stringValue
    }

    /**
     * This never waits for generation: when creation is queued, the result carries a null
     * thumbnail and generating set to true, so the caller knows one is on the way.
     */
    fun tryCreateThumbnail(file: XdBaseAttachment, width: Int, height: Int): ThumbnailGenerationResult {
        val thumbs = XdAttachmentThumbnail.filter { it.imageFile eq file }.asSequence()
        val thumb = thumbs.filter { it.height == height && it.width == width }.firstOrNull()
        if (thumb == null) {
            var generating = false
            if (!isReadonly() && canResize(file) && file.hasContent) {
                generating = true
                // The user is captured now because the queued action runs later and temporarily
                // acts as this user.
                val user = xdLoggedInUser
                userUIActionsContainer.addAction {
                    transactional {
                        // These checks are repeated because the attachment may be removed, or the
                        // mode may change, before the queued action runs.
                        if (!isReadonly() && !file.isRemoved && file.hasContent) {
                            val userEntity = user.entity
                            val manager = principalManager
                            try {
                                manager.setTemporaryServerPrincipal(userEntity)
                                val existingThumbs = XdAttachmentThumbnail.filter { it.imageFile eq file }.toList()
                                // The thumbnail list is re-read so that a thumbnail of the same
                                // size created by an earlier queued action is not duplicated.
                                val none = existingThumbs.none { it.width == width && it.height == height }
                                if (none) {
                                    // keep at most two older thumbnails per attachment
                                    if (existingThumbs.size >= 2) {
                                        // drop(2) deletes everything after the first two entries
                                        // in query order; with 5 existing thumbnails, 3 are
                                        // deleted and 2 remain, plus the new one.
                                        existingThumbs.drop(2).forEach { thumbnail -> thumbnail.delete() }
                                    }
                                    XdAttachmentThumbnail.new(file, width, height) {
                                        file.getThumbnail(width, height, true, it)
                                    }
                                }
                            } finally {
                                // Running this in finally restores the principal even if thumbnail
                                // creation throws.
                                manager.unsetTemporaryServerPrincipal()
                            }
                        }
                    }
                }
            }
            return ThumbnailGenerationResult(thumb, file, generating)
        }
        return ThumbnailGenerationResult(thumb, file, false)
    }

    override fun getDimension(file: XdPersistentFile): ImageSupport.Dimension {
        // The cast throws if the file is not an XdBaseAttachment. An empty or null metaData falls
        // through to computation.
        val dimensions = (file as XdBaseAttachment).metaData
        if (dimensions != null && dimensions.isNotEmpty()) {
            return dimensionFromString(dimensions)
        }
        val dimension = calculateDimension(file)
        if (!isReadonly()) {
            // cache the computed dimension in the attachment metadata
            userUIActionsContainer.addAction {
                if (!isReadonly() && !file.isRemoved) {
                    file.metaData = dimension.stringValue
                }
            }
        }
        return dimension
    }

    override fun canResize(file: XdPersistentFile): Boolean {
        val dimension = getDimension(file)
        val mimeType = file.mimeType?.lowercase(Locale.ROOT)
        if (mimeType !in thumbnailsSupportedMimeTypes) return false
        // With the default limit, an 8000×8000 image gives an area of 64,000,000, which is still
        // allowed.
        val area = dimension.height * dimension.width
        val parameter = ConfigurationParameter.getParameter(MAX_ATTACHMENT_TO_RESIZE)
        // The default applies only when the parameter is unset. A non-numeric value makes toInt
        // throw.
        val maxArea = parameter?.toInt() ?: 64000000
        return area <= maxArea
    }

    private fun calculateDimension(file: XdPersistentFile): ImageSupport.Dimension {
        // If reading the content yields null, FileMeta is used instead; a -1 in either width or
        // height yields NoDimension.
        val dimension = file.withContent {
            ImageMagic.dimensionsOf(it)
        } ?: return FileMeta.countDimension(file, file.mimeType).let { sizedDim ->
            sizedDim.width.takeIf { it != -1 && sizedDim.height != -1 }?.let { ImageDimensions(it, sizedDim.height) }
            ?: NoDimension
        }
        return dimension
    }

    private fun dimensionFromString(str: String): ImageSupport.Dimension {
        // The string is split on "&" and trailing empty parts are dropped; any count other than
        // two gives NoDimension.
        val s = str.split(AMP).dropLastWhile { it.isEmpty() }
        if (s.size == 2) {
            // each part has a three-character prefix before the number
            val width = s[0].substring(3).toInt()
            val height = s[1].substring(3).toInt()
            return ImageDimensions(width, height)
        }
        return NoDimension
    }

    companion object {
        val AMP = "&".toRegex()
        const val MAX_ATTACHMENT_TO_RESIZE = "jetbrains.youtrack.attachments.maxDimensionToResize"
        /**
         * This list is matched against the lowercased MIME type; a null MIME type never matches,
         * so canResize returns false.
         */
        private val thumbnailsSupportedMimeTypes = listOf("image/jpeg", "image/tiff",
                "image/bmp", "image/jpg", "image/bpm", "image/png", "image/vnd.adobe.photoshop")
    }
}
