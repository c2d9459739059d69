/*
 * Serves the shortcut sets held by ShortcutSettings over JAX-RS, as created by
 * ShortcutSettingsResourceFactory. Listing and per-element lookup follow the SequenceGetter
 * contract, and every set except "Default" gets a delete path. A multipart POST buffers the upload
 * under the configured size limit, validates it and installs it through the SuppliedShortcuts
 * bean. Two GET paths return the current shortcuts as a downloadable JSON file or the key strokes
 * as plain JSON.
 */
package jetbrains.charisma.persistent.globalSettings

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import javax.ws.rs.BadRequestException
import javax.ws.rs.Consumes
import javax.ws.rs.GET
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.Response
import jetbrains.charisma.persistent.security.assertAccess
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.shortcuts.Shortcuts
import jetbrains.charisma.shortcuts.ShortcutsUtil
import jetbrains.charisma.shortcuts.SuppliedShortcuts
import jetbrains.charisma.ssl.keystore.keyContainer
import jetbrains.gap.resource.components.EntityRemover
import jetbrains.gap.resource.components.SequenceGetter
import jetbrains.gap.resource.components.impl.delegate.SingleValueWithSubResources
import jetbrains.gap.resource.components.impl.delegate.singleValueWithSubResources
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.security.Permission
import mu.KLogging
import org.apache.commons.io.IOUtils
import org.glassfish.jersey.media.multipart.FormDataContentDisposition
import org.glassfish.jersey.media.multipart.FormDataParam
import kotlin.reflect.KProperty1

@Produces(MediaType.APPLICATION_JSON)
class ShortcutsSequenceResource(
        val parent: ShortcutSettings,
        val property: KProperty1<ShortcutSettings, Collection<ShortcutsDescriptor>>) : SequenceGetter<ShortcutsDescriptor> {
    companion object : KLogging()

    /**
     * Reads the property from parent on each call, so the sequence reflects the collection at that
     * moment.
     */
    override fun getAll(): Sequence<ShortcutsDescriptor> = property.get(parent).asSequence()

    override fun getElementResource(element: ShortcutsDescriptor): Any {
        /**
         * Only the "Default" set is returned without EntityRemover, so it cannot be deleted here;
         * any other id gets a removable element resource.
         */
        return when (element.id) {
            "Default" -> singleValueWithSubResources(element)
            else -> object : SingleValueWithSubResources<ShortcutsDescriptor>(element), EntityRemover<ShortcutsDescriptor> {
                override fun doSet(value: ShortcutsDescriptor?): ShortcutsDescriptor? {
                    // A non-null value is rejected; null means deletion, which removes the set
                    // from SuppliedShortcuts and then resets serverShortcuts on the application
                    // metadata.
                    if (value != null) {
                        throw IllegalArgumentException()
                    }
                    val suppliedShortcuts: SuppliedShortcuts = ServiceLocator.getBean(SuppliedShortcuts::class.java.simpleName.decapitalize()) as SuppliedShortcuts
                    suppliedShortcuts.delete(element.id)
                    xdApplicationMetaData.serverShortcuts = null
                    return null
                }

                // Deletion requires the logged-in user to hold ADMIN_UPDATE_APP.
                override fun assertDeleteAccess() {
                    assertAccess(xdLoggedInUser.hasPermission(Permission.ADMIN_UPDATE_APP))
                }
            }
        }
    }

    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @POST
    fun submitNewShortcuts(@FormDataParam("file") fileInputStream: InputStream, @FormDataParam("file") contentDispositionHeader: FormDataContentDisposition): Response {
        // This check uses the size declared in the form part header; the bytes actually read are
        // checked again below.
        if (xdApplicationMetaData.maxUploadFileSize < contentDispositionHeader.size) {
            throw BadRequestException("exceeded-max-file-upload-size")
        }

        val maxSize = xdApplicationMetaData.maxUploadFileSize.toLong()
        val fos = ByteArrayOutputStream()
        // Copies at most maxSize + 1 bytes, so an oversized body is caught without reading all of
        // it: with a limit of 1000, a 1001-byte copy fails the next check.
        IOUtils.copyLarge(fileInputStream, fos, 0, maxSize + 1)
        if (fos.size() > maxSize) {
            throw BadRequestException("exceeded-max-file-upload-size")
        }

        fos.close()
        // Buffered because the upload is read twice, once to validate and once to install.
        val bytes = fos.toByteArray()

        // A null result from validate is reported as invalid-shortcuts.
        val shortcuts: Shortcuts = ShortcutsUtil.validate(contentDispositionHeader.fileName, ByteArrayInputStream(bytes)) ?: throw BadRequestException("invalid-shortcuts")
        val suppliedShortcuts: SuppliedShortcuts = ServiceLocator.getBean(SuppliedShortcuts::class.java.simpleName.decapitalize()) as SuppliedShortcuts
        // An upload titled like the supplied defaults is renamed, and manuallyInstall stores that
        // new title.
        if (suppliedShortcuts.defaults.title == shortcuts.title) {
            shortcuts.title = "Modified defaults"
        }

        val suppliedShortcuts2: SuppliedShortcuts = ServiceLocator.getBean(SuppliedShortcuts::class.java.simpleName.decapitalize()) as SuppliedShortcuts

        val savedShortCuts = suppliedShortcuts2.manuallyInstall(ByteArrayInputStream(bytes), contentDispositionHeader.fileName, shortcuts.title)
        logger.info { "Uploaded shortcuts: ${savedShortCuts.id} is new: ${savedShortCuts.isNew}" }
        fileInputStream.close()
        return Response.status(200).build()
    }

    @GET
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    @Path("export")
    fun exportCurrentShortcuts(): Response {
        // Sends the current shortcuts as indented JSON in an attachment named after their title,
        // so a title Foo gives Foo.json.
        val shortcuts = ShortcutsUtil.exportCurrent()
        val response = Response
                .ok(shortcuts.asString(), MediaType.APPLICATION_OCTET_STREAM)
                .header("Content-Disposition", "attachment; filename=\"${shortcuts.title}.json\"")
                .build()
        return response
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("plain")
    fun currentShortcuts(): Response {
        // Holder makes the body an object with a keymap field rather than a bare array.
        val response = Response
                .ok(Holder(keyContainer.keyStrokes.toList()).asString())
                .build()
        return response
    }

    private class Holder(val keymap: List<Any>)

    /**
     * Builds a new ObjectMapper per call; NON_EMPTY drops null and empty values and INDENT_OUTPUT
     * pretty-prints.
     */
    private fun Any.asString(): String {
        val mapper = ObjectMapper()
        mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY)
        mapper.enable(SerializationFeature.INDENT_OUTPUT);
        return mapper.writeValueAsString(this)
    }
}
