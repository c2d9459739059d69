/*
 * Exposes an entity's attachments over HTTP: a multipart POST stores each uploaded file as a new
 * attachment, and a GET streams all accessible attachments back as one zip. During upload,
 * postAttachment drives a commons-fileupload iterator. For each file part, newAttachment copies it
 * to a disk-backed item under a size cap and has the subclass create and link the attachment. A
 * JSON part that follows a file part with the same field name is parsed by getAttachmentMeta and
 * applied to that attachment. Subclasses supply the attachment factory, the linking step, the
 * metadata type and the zip file name.
 */
package jetbrains.charisma.persistent

import java.io.BufferedOutputStream
import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.servlet.http.HttpServletRequest
import javax.ws.rs.BadRequestException
import javax.ws.rs.Consumes
import javax.ws.rs.GET
import javax.ws.rs.InternalServerErrorException
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.ProcessingException
import javax.ws.rs.Produces
import javax.ws.rs.core.Context
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.MultivaluedHashMap
import javax.ws.rs.core.Response
import javax.ws.rs.core.StreamingOutput
import jetbrains.charisma.maintenance.refreshCancellationPolicyIfPossible
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.mps.webr.runtime.requestProcessor.FileUploadParams
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.kt
import jetbrains.youtrack.gaprest.db.resource.XodusChildEntitySequenceResource
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.persistent.XdAttachment
import kotlin.reflect.KMutableProperty1
import mu.KLoggable
import mu.KLogging
import org.apache.commons.fileupload.FileItemHeaders
import org.apache.commons.fileupload.FileItemIterator
import org.apache.commons.fileupload.FileItemStream
import org.apache.commons.fileupload.FileUploadBase.FileSizeLimitExceededException
import org.apache.commons.fileupload.FileUploadBase.FileUploadIOException
import org.apache.commons.fileupload.FileUploadBase.IOFileUploadException
import org.apache.commons.fileupload.FileUploadException
import org.apache.commons.fileupload.disk.DiskFileItem
import org.apache.commons.fileupload.disk.DiskFileItemFactory
import org.apache.commons.fileupload.servlet.ServletFileUpload
import org.apache.commons.io.FilenameUtils
import org.apache.commons.io.IOUtils
import org.glassfish.jersey.media.multipart.internal.LocalizationMessages
import org.glassfish.jersey.message.MessageBodyWorkers

/**
 * The unchecked cast is of attachmentClass to Class<A> for the superclass constructor; stored
 * attachments are later converted with attachmentClass itself.
 */
@Suppress("UNCHECKED_CAST")
abstract class AttachmentsResource<T : DatabaseEntity, A : Attachment>(
        parent: T,
        property: KMutableProperty1<T, Collection<A>>,
        meta: MetaData<T, Collection<A>>,
        val attachmentClass: Class<out A>
) : XodusChildEntitySequenceResource<T, A>(parent, property, meta, attachmentClass as Class<A>), KLoggable by KLogging() {

    /**
     * The media type and the empty annotation array are used both to look up and to call the JSON
     * reader for metadata parts.
     */
    internal val jsonMediaType = MediaType.APPLICATION_JSON_TYPE
    internal val annotations = arrayOf<Annotation>()

    /**
     * The type that JSON metadata parts are deserialized into.
     */
    protected abstract val clazz: Class<A>

    /**
     * Looked up from ServiceLocator on every access; doInitTempFolder may set its tempFolder.
     */
    val params: FileUploadParams
        get() = ServiceLocator.getBean("fileUploadParams") as FileUploadParams

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    fun postAttachment(@Context request: HttpServletRequest, @Context messageBodyWorkers: MessageBodyWorkers): Collection<Attachment> {
        assertUpdateAccess()

        val attachmentsMap = HashMap<String, A>()
        val attachmentsMetaMap = HashMap<String, Attachment>()

        doInitTempFolder(params)
        val factory = DiskFileItemFactory(params.thresholdSize, params.tempFolder)

        // remembers the headers of the last part sent as JSON, which carries metadata for a file part
        var jsonHeadersFound: FileItemHeaders? = null
        val upload = object : ServletFileUpload(factory) {
            // Called while the iterator parses each part's headers, so jsonHeadersFound holds the
            // headers of the part about to be returned by next() when that part is JSON, and null
            // otherwise.
            override fun getFieldName(headers: FileItemHeaders): String? {
                val result = super.getFieldName(headers)
                val contentType = headers.getHeader("Content-type")
                jsonHeadersFound = if (MediaType.APPLICATION_JSON.equals(contentType, ignoreCase = true)) headers else null
                return result
            }
        }
        // Part headers, such as file names, are decoded as UTF-8.
        upload.headerEncoding = StandardCharsets.UTF_8.toString()
        try {
            val itemIterator = upload.getItemIterator(request)
            itemIterator.forEach { item ->
                val headers = jsonHeadersFound
                val key = item.fieldName
                // A part counts as metadata only when its field name already has an attachment and
                // the part is JSON. For example, file part "f" then JSON part "f" gives one
                // attachment plus its metadata, while a JSON part with a new name is stored as an
                // attachment, and a repeated non-JSON name replaces the map entry.
                if (attachmentsMap.containsKey(key) && headers != null) {
                    attachmentsMetaMap.put(key, getAttachmentMeta(headers, messageBodyWorkers, item))
                } else {
                    attachmentsMap.put(key, newAttachment(upload, item))
                }
            }
        } catch (e: FileSizeLimitExceededException) {
            // This handler must come before the FileUploadException one because
            // FileSizeLimitExceededException subclasses it. The cap in newAttachment surfaces as
            // SizeLimitExceededException instead, which lands in the next branch.
            throw LocalizedBadRequestException("Attachment.max_file_size_error", e.permittedSize)
        } catch (e: FileUploadException) {
            throw BadRequestException(e.message)
        } catch (e: FileUploadIOException) {
            logger.error(e) { "Error while uploading file" }
            throw InternalServerErrorException(e.message)
        }



        // Entries come out in HashMap order, not upload order; when metadata exists for a key, it
        // is copied onto the attachment via updateFrom.
        return attachmentsMap.entries.map {
            val issueAttachment = it.value
            val attachment = attachmentsMetaMap[it.key]
            if (attachment != null) {
                issueAttachment.updateFrom(attachment)
            }
            issueAttachment
        }
    }

    private fun newAttachment(upload: ServletFileUpload, stream: FileItemStream): A {
        // A generic octet-stream type is stored as a null content type.
        val contentType = if (stream.contentType == "application/octet-stream") null else stream.contentType
        val fileItem = upload.fileItemFactory.createItem(stream.fieldName, contentType, stream.isFormField, stream.name)

        val gapContext = GapContext.value
        // The item is registered with the current GapContext before any bytes are written to it.
        gapContext.addFileItem(fileItem)

        try {
            // Streams the part into the item and fails once it passes maxFileUploadSize; both
            // streams are closed even on failure.
            AttachmentLimitedInputStream(stream.openStream(), params.maxFileUploadSize).use { input -> fileItem.outputStream.use { output -> input.copyTo(output) } }
        } catch (e: FileUploadIOException) {
            // FileUploadIOException is an IOException, so it must be caught first. Its cause is a
            // FileUploadException, such as the SizeLimitExceededException from
            // AttachmentLimitedInputStream, and rethrowing it lets postAttachment map it to a bad
            // request.
            throw e.cause!!
        } catch (e: IOException) {
            // Other I/O failures become an IOFileUploadException, which postAttachment also
            // reports as a bad request.
            throw IOFileUploadException("Processing of multipart/form-data request failed. " + e.message, e)
        }
        refreshCancellationPolicyIfPossible()

        // DiskFileItemFactory produces DiskFileItem instances, so the cast holds. The init block
        // names the attachment after the file name, or the field name when there is none, and
        // links it through addAttachment; the final !! throws if conversion to attachmentClass
        // yields null.
        return createXdAttachment(fileItem as DiskFileItem) {
            this.withName(stream.name ?: stream.fieldName)
            addAttachment(this.entity)
        }.entity.kt(attachmentClass)!!
    }

    protected abstract fun createXdAttachment(fileItem: DiskFileItem, init: (XdAttachment.() -> Unit)? = {}): XdAttachment

    protected abstract fun addAttachment(attachment: jetbrains.exodus.entitystore.Entity)

    protected abstract fun getZipFileName(): String

    private fun getAttachmentMeta(jsonHeaders: FileItemHeaders, messageBodyWorkers: MessageBodyWorkers, stream: FileItemStream): Attachment {
        // Throws IllegalArgumentException when no reader handles clazz as JSON.
        val messageBodyReader = messageBodyWorkers.getMessageBodyReader(clazz, clazz, annotations, jsonMediaType)
        if (messageBodyReader == null) {
            throw IllegalArgumentException(LocalizationMessages.NO_AVAILABLE_MBR(clazz, jsonMediaType))
        }
        try {
            val headersMultiMap = MultivaluedHashMap<String?, String?>()
            // Only one value per header name is copied, since getHeader returns a single value.
            jsonHeaders.headerNames.forEach({
                headersMultiMap.putSingle(it, jsonHeaders.getHeader(it))
            })
            return messageBodyReader.readFrom(clazz, clazz, annotations, jsonMediaType, headersMultiMap, stream.openStream())
        } catch (ioe: IOException) {
            throw ProcessingException(LocalizationMessages.ERROR_READING_ENTITY(String::class.java), ioe)
        }
    }

    @GET
    @Path("/all")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    fun downloadAllAttachmentsAsSingleZipFile(): Response {
        // Inaccessible attachments are dropped before streaming, so they never appear in the
        // archive.
        val accessibleAttachments = getAll().filter { it.canAccess() }

        // Shared by all entries of one archive, so duplicate names get numbered suffixes.
        val uniqueNames = HashSet<String>()
        // This body runs later, when the response is written, not inside this method.
        val output = StreamingOutput { outputStream ->
            try {
                try {
                    val zip = ZipOutputStream(BufferedOutputStream(outputStream))

                    accessibleAttachments.forEach { attachment ->
                        val uniqueName = generateUniqueName(attachment.name!!, uniqueNames)
                        val zipEntry = ZipEntry(uniqueName)

                        zip.putNextEntry(zipEntry)
                        // The blob stream is closed after each entry's content is copied.
                        attachment.entity.getBlob("content").use { blob -> IOUtils.copyLarge(blob, zip) }
                        zip.closeEntry()
                    }
                    zip.close()
                } catch (e: Throwable) {
                    // A failure is only logged, so the client receives whatever was written before
                    // it, possibly an incomplete archive; the finally block still closes the
                    // output.
                    logger.error("Failed to geneated all attachments.zip for entity ${parent.id}")
                }
            } finally {
                outputStream?.flush()
                outputStream?.close()
            }
        }

        val response = Response.ok().entity(output)
        // The entity-specific name from getZipFileName gets a .zip suffix.
        response.header("Content-Disposition", "attachment; filename=\"${getZipFileName()}.zip\"")
        return response.build()
    }

    internal fun generateUniqueName(baseName: String, existingNames: MutableSet<String>): String {
        // Names are compared lowercased in Locale.ROOT, so "Report.pdf" clashes with "report.pdf".
        // A new name is recorded in the set and returned unchanged.
        if (existingNames.add(baseName.toLowerCase(Locale.ROOT))) return baseName
        val baseNameWithoutExtension = FilenameUtils.getBaseName(baseName)
        val extension = FilenameUtils.getExtension(baseName)
        // A name without an extension gets no dot, so "notes" becomes "notes_0".
        val extensionWithDot = if (extension.isEmpty()) extension else ".$extension"

        // Tries suffixes _0, _1, and so on before the extension until the lowercase form is
        // unused, and records it. For example, when "a.tar.gz" is taken, the base is "a.tar" and
        // the extension is "gz", so it returns "a.tar_0.gz" with the original case kept.
        var i = 0
        while (!existingNames.add("${baseNameWithoutExtension}_$i$extensionWithDot".toLowerCase(Locale.ROOT))) i++;
        return "${baseNameWithoutExtension}_$i$extensionWithDot"
    }

    private fun doInitTempFolder(fileUploadParams: FileUploadParams) {
        // Falls back to the JVM temp directory only when no folder is configured; the value is
        // written onto the params object itself.
        if (fileUploadParams.tempFolder == null) {
            fileUploadParams.tempFolder = File(System.getProperty("java.io.tmpdir"))
            logger.debug { "Uploaded files will be put to [${fileUploadParams.tempFolder.absolutePath}]" }
        }
    }

    /**
     * FileItemIterator is not an Iterable, so this helper loops with hasNext and next; exceptions
     * from either call propagate to postAttachment's handlers.
     */
    internal inline fun FileItemIterator.forEach(operation: (FileItemStream) -> Unit) {
        while (this.hasNext()) {
            operation(this.next())
        }
    }
}
