/*
 * An attachment entity interface whose default methods set its content from a raw stream, a Base64
 * payload or an uploaded disk file item. doInit and setContentWithLicenseCheck run the disk-space
 * license check before they write anything. setContent takes the mime type and the name and
 * extension from the upload before it stores the stream. updateFromBase64 also resets the metadata
 * and charset, and drops the thumbnails of images.
 */
package jetbrains.youtrack.persistent

import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.MimeTypeConverter
import jetbrains.youtrack.core.persistent.SecretProviderEntity
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.license.CharismaLicenseChecker
import jetbrains.youtrack.persistent.attachment.Base64Attach

import kotlinx.dnq.query.filter
import kotlinx.dnq.query.toList

import org.apache.commons.fileupload.disk.DiskFileItem
import org.apache.commons.io.FilenameUtils

interface XdAttachment : SecretProviderEntity {

    var name: String
    var author: XdUser?
    var created: Long
    var updated: Long
    val size: Long
    var mimeType: String?
    var charset: String?
    var metaData: String?
    var extension: String?
    var draft: Boolean
    var removed: Boolean
    var content: InputStream?

    fun isImage(): Boolean

    val entity: Entity

    fun withName(name: String)

    fun setContentWithLicenseCheck(content: InputStream?) {
        CharismaLicenseChecker.checkIsEnoughDiskSpace()
        this.content = content
    }

    fun updateFromBase64(content: Base64Attach?) {
        mimeType = content?.mimeType
        this.content = content?.content
        metaData = null
        charset = "UTF-8"

        // FilenameUtils reads the text after the last dot, so "application/vnd.ms-excel" gives
        // "ms-excel". A null mime type, or one like "image/png" with no dot, yields an empty
        // result and keeps the old extension.
        val rawExtension = FilenameUtils.getExtension(mimeType)
        val newExtension = rawExtension?.replace("/", ".") ?: ""
        if (newExtension.isNotEmpty()) {
            extension = newExtension
        }

        if (isImage()) {
            // Thumbnails built from the previous content are stale now
            XdAttachmentThumbnail.all().filter { it.imageFile eq this@XdAttachment as XdBaseAttachment }.toList()
                .forEach { it.delete() }
        }
    }

    fun doInit(author: XdUser?) {
        CharismaLicenseChecker.checkIsEnoughDiskSpace()
        this.author = author
        this.created = System.currentTimeMillis()
        // Setting updated equal to created makes a new attachment read as never modified.
        this.updated = this.created
    }

    fun setContent(diskFileItem: DiskFileItem) {
        try {
            mimeType = MimeTypeConverter.calculateMimeType(diskFileItem)
            setFileName(diskFileItem.name ?: "attachment")
            // An in-memory item hands over its own stream. A disk-backed item has its stored file
            // opened before the item is closed and deleted.
            if (diskFileItem.isInMemory) {
                content = diskFileItem.inputStream
            } else {
                content = (FileInputStream(diskFileItem.storeLocation))
                diskFileItem.outputStream.close()
                diskFileItem.delete()
            }
        } catch (e: IOException) {
            // Wraps the IOException so callers get an unchecked failure.
            throw RuntimeException(e)
        }
    }

    fun setFileName(fileName: String) {
        // The directory part is stripped, so "C:\docs\a.tar.gz" becomes name "a.tar.gz" with
        // extension "gz".
        this.name = FilenameUtils.getName(fileName)
        this.extension = FilenameUtils.getExtension(fileName)
    }
}
