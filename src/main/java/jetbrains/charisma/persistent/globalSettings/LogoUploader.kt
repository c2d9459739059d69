/*
 * Handles multipart logo uploads. It first refuses the upload if the license forbids changing the
 * logo. Otherwise it stores the raw file temporarily, tries to make a thumbnail from it, and saves
 * either the thumbnail or the original as the new application logo. It then deletes the temporary
 * file and returns the logo URL. The logo resources built in LogoResourceFactory inherit this
 * endpoint.
 */
package jetbrains.charisma.persistent.globalSettings

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import javax.ws.rs.Consumes
import javax.ws.rs.ForbiddenException
import javax.ws.rs.POST
import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType
import jetbrains.charisma.persistence.attachments.getImageThumbnailSafe
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.exodus.util.ByteArraySizedInputStream
import jetbrains.mps.webr.TikaHolder
import jetbrains.ring.license.LicenseFlag
import jetbrains.youtrack.core.persistent.FileMeta
import jetbrains.youtrack.core.persistent.XdPersistentFile
import jetbrains.youtrack.core.persistent.XdPersistentImageFile
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.license.CharismaLicenseChecker
import org.apache.commons.io.IOUtils
import org.glassfish.jersey.media.multipart.FormDataContentDisposition
import org.glassfish.jersey.media.multipart.FormDataParam

@Produces(MediaType.APPLICATION_JSON)
open class LogoUploader {

    @POST
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    fun uploadNewLogo(@FormDataParam("file") fileInputStream: InputStream, @FormDataParam("file") contentDispositionHeader: FormDataContentDisposition): UrlHolder {
        if (CharismaLicenseChecker.checkFlag(LicenseFlag.CHANGE_LOGO_FORBIDDEN)) {
            throw ForbiddenException("Changing logo is forbidden due to license restrictions.")
        }

        val uploadedFile = XdPersistentFile.new {
            content = fileInputStream
            name = contentDispositionHeader.fileName

        }
        // The cast assumes the stored content is held in memory; copy() hands the thumbnail
        // generator a fresh stream each time it asks, so the original stays readable.
        val inMemoryContentPrototype = uploadedFile.content as ByteArraySizedInputStream
        // A null result means no thumbnail was produced, in which case the original upload becomes
        // the logo.
        val stream = getImageThumbnailSafe(250, 80, true, FileMeta(uploadedFile), { inMemoryContentPrototype.copy() })
        // Buffer the thumbnail in memory, or fall back to the original upload
        val iconStream = if (stream == null) {
            uploadedFile.content
        } else {
            val baos = ByteArrayOutputStream()
            IOUtils.copy(stream, baos)
            ByteArrayInputStream(baos.toByteArray())
        }

        val newLogo = XdPersistentImageFile.new {
            content = iconStream
            name = contentDispositionHeader.fileName
            // Detected from the file name alone, not from the content or the client's declared
            // type.
            mimeType = contentDispositionHeader.getMimeType()
        }

        xdApplicationMetaData.logo = newLogo
        // The temporary file has served its purpose once the logo entity exists, so it is deleted.
        uploadedFile.delete()
        return UrlHolder(XodusDatabase.wrap(AppearanceSettings::class.java, xdApplicationMetaData.entity).logoUrl)
    }

    private fun FormDataContentDisposition.getMimeType(): String {
        return TikaHolder.tika.detect(fileName).toString()
    }
}
