/*
 * Serves stored files over HTTP: the application logo at /logo and signed persistent files at
 * /files/{id}. getFile checks the sign query parameter against the requested file and then runs
 * processFile under a temporary principal for the signing user. writeFileResponse then streams
 * either the whole content or one byte range. getFileStream picks the original content, a stored
 * thumbnail or a freshly rendered one from the w, h and c request parameters.
 * setContentDispositionHeader chooses inline or attachment by MIME type, and every helper shares
 * the request and response fields injected through @Context.
 */
package jetbrains.youtrack.rest

import java.io.InputStream
import java.net.URI
import java.net.URISyntaxException
import java.nio.charset.StandardCharsets

import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse
import javax.ws.rs.BadRequestException
import javax.ws.rs.GET
import javax.ws.rs.NotFoundException
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.QueryParam
import javax.ws.rs.core.Context

import jetbrains.charisma.persistence.attachments.getThumbnail
import jetbrains.charisma.persistence.attachments.imageSupport
import jetbrains.charisma.persistent.Attachment
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.gap.resource.Resource
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.FileMeta
import jetbrains.youtrack.core.persistent.XdPersistentFile
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.filters.AuthIgnored
import jetbrains.youtrack.persistent.LogoProvider
import jetbrains.youtrack.persistent.XdAttachmentThumbnail
import jetbrains.youtrack.persistent.XdBaseAttachment
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.tryFindById
import jetbrains.youtrack.security.EntitySigningService
import jetbrains.youtrack.security.MalformedSignatureException

import mu.KLogging

import org.apache.commons.io.IOUtils
import org.apache.tika.mime.MediaType
import org.slf4j.MDC
import org.springframework.stereotype.Component

import webr.framework.controller.BaseApplication

@Component
@AuthIgnored
@RestInternal
@Path("/")
class PersistentFilesResource(private val entitySigningService: EntitySigningService) : Resource<Attachment>, RestParametersExtractor {

    /**
     * Read for the Range header and for the w, h and c thumbnail parameters.
     */
    @Context
    private lateinit var request: HttpServletRequest

    @Context
    private lateinit var response: HttpServletResponse

    @GET
    @Path("/logo")
    @AuthIgnored
    fun getLogo() {
        // A stored logo is streamed with a one-year cache; without one, the client is redirected
        // to the URL of the LogoProvider bean.
        val logo = xdApplicationMetaData.logo
        if (logo != null) {
            val p = FileMeta(logo)
            val fileStream = getFileStream(logo, p)
            response.cacheForOneYear()
            response.setContentLength(fileStream.contentLength)
            fileStream.content.use { IOUtils.copyLarge(it, response.outputStream) }
            response.flushBuffer()
        } else {
            // The bean name is the simple class name with its first letter lowercased, so
            // LogoProvider becomes logoProvider.
            val logoProviderBeanName = LogoProvider::class.java.simpleName.take(1).lowercase() + LogoProvider::class.java.simpleName.drop(1)
            val bean = ServiceLocator.getBean(logoProviderBeanName) as LogoProvider
            response.sendRedirect(bean.logoUrl)
        }
    }

    @GET
    @Path("/files/{id}")
    @AuthIgnored
    fun getFile(
            @PathParam("id") id: String,
            @QueryParam("sign") sign: String?,
            @QueryParam("forceDownload") forceDownload: Boolean?) {

        try {
            // The literal sign value "unsigned" goes straight to the error redirect, before any
            // file lookup.
            if (sign == "unsigned") {
                redirectToErrorPage()
                return
            }

            // The file is looked up before the sign check, so an unknown id gives 404 even when
            // sign is missing.
            val file: XdPersistentFile = XdPersistentFile.tryFindById(id) ?: throw NotFoundException("File with id $id not found")
            if (sign == null) throw BadRequestException("Sign parameter is required")
            val info = entitySigningService.parseSign(sign, XdPersistentFile)
            // A signature for another entity, a removed issue attachment and a banned signer all
            // give the same 404 message, so the response does not reveal which check failed.
            if (info.entity != file) throw NotFoundException("File with id $id not found")
            if (info.entity is XdIssueAttachment && (info.entity as XdIssueAttachment).removed) throw NotFoundException("File with id $id not found")
            if (info.user.banned) throw NotFoundException("File with id $id not found")
            val userEntity = info.user.entity
            val manager = principalManager
            // The principal is set only around processFile and is unset in finally, even when
            // processFile throws.
            try {
                manager.setTemporaryServerPrincipal(userEntity)
                processFile(file, id, forceDownload ?: false)
            } finally {
                manager.unsetTemporaryServerPrincipal()
            }
            val login = info.user.login
            val request = BaseApplication.getRequest()
            // The MDC username is recorded only after processing succeeds; any exception skips it.
            MDC.put("username", "signed by $login@${request?.remoteAddr}")

        } catch (e: MalformedSignatureException) {
            logger.info("Malformed persistent file signature detected: ${e.message}")
            logger.debug("", e)
            redirectToErrorPage()
        }

    }

    private fun redirectToErrorPage() {
        // Permanent redirect to contextPath + /issue/attachment, with the body flushed at once.
        response.status = 301
        response.setHeader("Location", "${BaseApplication.getRequest().contextPath}/issue/attachment")
        response.flushBuffer()
    }

    private fun processFile(file: XdPersistentFile, id: String, forceDownload: Boolean = false) {
        // isAccessible runs while getFile's temporary principal is set.
        if (file.isAccessible()) {
            writeFileResponse(file, forceDownload)
            response.flushBuffer()
        } else {
            throw NotFoundException("File with id $id not found")
        }
    }


    private fun writeFileResponse(file: XdPersistentFile, forceDownload: Boolean) {
        val p = FileMeta(file)
        val fileStream = getFileStream(file, p)
        if (!fileStream.hasContent) {
            val message = "No content found for persistent file ${file.name} [${file.xdId}]"
            logger.warn(message)
            throw NotFoundException(message)
        }

        val content = fileStream.content
        content.use {
            val rangeHeader = request.getHeader("Range")
            // The whole file is sent when there is no Range header, when its unit is not bytes=,
            // or when it asks for several ranges (a comma).
            if (rangeHeader == null || !rangeHeader.trim().startsWith("bytes=") || rangeHeader.contains(",")) {
                response.setHeader("Accept-Ranges", "bytes")
                setContentDispositionHeader(response, p.mimeType, p.name, forceDownload)
                response.cacheForOneYear()
                response.setContentLengthLong(fileStream.size);
                IOUtils.copyLarge(fileStream.content, response.getOutputStream())
            } else {
                logger.debug("Range file request received: $rangeHeader")
                val rangeValue = rangeHeader.trim().substring("bytes=".length)
                val fileLength = file.size
                var start = 0L
                var end = 0L
                // Suffix range: on a 1000-byte file, "bytes=-300" gives start 700 and end 999; a
                // suffix longer than the file clamps start to 0.
                if (rangeValue.startsWith("-")) {
                    end = fileLength - 1
                    start = Math.max(0L, fileLength - rangeValue.substring("-".length).toLong())
                } else {
                    // "200-299" gives start 200 and end 299; for "200-", dropLastWhile removes the
                    // empty tail, so end becomes fileLength - 1.
                    val range = rangeValue.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    start = range[0].toLong()
                    end = if (range.size > 1) range[1].toLong() else fileLength - 1
                }
                // An end past the file is clamped: "0-5000" on 1000 bytes becomes 0-999, length
                // 1000. The length comes from file.size, the stored file's size.
                end = Math.min(end, fileLength - 1)
                if (start <= end) {
                    val contentLength = end - start + 1

                    // Partial response, e.g. Content-Range "bytes 0-999/1000".
                    response.status = 206
                    response.setContentType(p.mimeType)
                    response.setContentLengthLong(contentLength)
                    response.setHeader("Content-Range", "bytes $start-$end/$fileLength")
                    response.cacheForOneYear()
                    // copyLarge skips start bytes of input, then copies contentLength bytes.
                    IOUtils.copyLarge(fileStream.content, response.getOutputStream(), start, contentLength)
                } else {
                    // A start beyond the clamped end (e.g. "bytes=2000-" on 1000 bytes) gets 416
                    // with no body.
                    response.status = 416
                }
            }
        }
    }

    private fun getFileStream(persistentFile: jetbrains.youtrack.core.persistent.XdPersistentFile, fileMeta: FileMeta): IndexedInputStream {
        if (persistentFile is XdBaseAttachment && persistentFile.hasContent) {
            // A missing w or h defaults to Int.MAX_VALUE, meaning unbounded in that dimension; c
            // defaults to true.
            val width = request.extractInt("w") ?: Int.MAX_VALUE
            val height = request.extractInt("h") ?: Int.MAX_VALUE
            val cropped = request.extractBoolean("c") ?: true

            // The original is served when neither dimension is given, when either is non-positive,
            // or when imageSupport cannot resize this file; a single given dimension still
            // resizes.
            if ((width == Int.MAX_VALUE && height == Int.MAX_VALUE) || width <= 0 || height <= 0 || !imageSupport.canResize(persistentFile)) {
                return IndexedInputStream(persistentFile.content, persistentFile.size)
            }

            // A stored thumbnail is preferred over rendering one.
            val thumb = imageSupport.tryCreateThumbnail(persistentFile, width, height).thumb

            if (thumb != null) {
                // thumbnails of these formats are served as PNG
                if (XdAttachmentThumbnail.formatsToConvertToPNG.contains(fileMeta.mimeType?.lowercase())) {
                    // Mime type and size are switched to the PNG thumbnail so the response headers
                    // match the bytes sent.
                    fileMeta.forcePng()
                    fileMeta.size = thumb.size
                }
                return IndexedInputStream(thumb.content, thumb.size)
            }

            // no stored thumbnail: render one on the fly
            val stream: InputStream = persistentFile.getThumbnail(width, height, cropped, fileMeta)
            // The rendered stream has no stored length, so its size is taken from available().
            return IndexedInputStream(stream, stream.available().toLong())
        }

        // Non-attachment files and attachments without content return raw content, which may be
        // null; writeFileResponse rejects that through hasContent.
        return IndexedInputStream(persistentFile.content, persistentFile.size)
    }

    private fun setContentDispositionHeader(response: HttpServletResponse, mimeType: String?, fileName: String, forceDownload: Boolean) {
        // Only the first space-separated token of the mime type is used; a null type falls back to
        // application/octet-stream.
        val mimeTypesArray = mimeType?.split(" ")
        val bestMatchMime = mimeTypesArray?.get(0)
        response.setContentType(bestMatchMime ?: MediaType.OCTET_STREAM.toString())
        // The "attachment; " prefix is added for MIME types matching UNSAFE_MIMES or when
        // forceDownload is set; otherwise only the filename parameter is written.
        val contentDisposition = StringBuilder(if (!isContentDispositionAttachment(response.getContentType()) && !forceDownload) "" else "attachment; ")
        val enc = StandardCharsets.US_ASCII.newEncoder()
        val canEncode = enc.canEncode(fileName)
        // plain ASCII file names go into a quoted string
        if (canEncode) {
            // Backslashes are escaped before quotes so the added escapes are not doubled: a"b
            // becomes a\"b.
            val quotedFileName = fileName.replace("\\", "\\\\").replace("\"", "\\\"")
            contentDisposition.append("fileName=").append('"').append(quotedFileName).append('"')
        } else {
            // Non-ASCII names are percent-encoded as filename*=UTF-8'' with commas as %2C; if the
            // URI cannot be built, no filename is written.
            val uri = getURIEncodedFileName(fileName)
            if (uri != null) {
                val asciiEncodedFileNameWithoutCommas = uri
                        .toASCIIString()
                        .replace(",".toRegex(), "%2C")
                contentDisposition.append("filename*=UTF-8''").append(asciiEncodedFileNameWithoutCommas)
            }
        }

        response.setHeader("Content-Disposition", contentDisposition.toString())
    }

    private fun isContentDispositionAttachment(mimeType: String?): Boolean {
        if (mimeType == null) return false
        // Case-insensitive substring match, so "text/" covers text/html and "image/svg" covers
        // image/svg+xml.
        return UNSAFE_MIMES.any { mimeType.lowercase().contains(it.lowercase()) }
    }

    private fun getURIEncodedFileName(fileName: String): URI? {
        try {
            // A URI with only a path component; toASCIIString later percent-encodes non-ASCII
            // characters as UTF-8.
            return URI(null, null, fileName, null)
        } catch (incorrectUriException: URISyntaxException) {
            return null
        }
    }

    /**
     * Pairs a possibly null stream with its byte count.
     */
    private class IndexedInputStream(val content: InputStream?, val size: Long) {
        val hasContent: Boolean = content != null
        /**
         * Narrowed to Int for setContentLength, which getLogo uses.
         */
        val contentLength: Int = size.toInt()
    }

    companion object : KLogging() {
        /**
         * MIME type fragments served as attachments rather than inline.
         */
        val UNSAFE_MIMES = setOf(
                "text/", "application/javascript", "application/mathml+xml", "application/rdf+xml",
                "application/xml", "application/xhtml+xml", "application/x-shockwave-flash",
                "application/vnd.adobe.flash.movie", "application/vnd.wap.xhtml+xml", "image/svg",
                "multipart/x-mixed-replace")
    }
}
