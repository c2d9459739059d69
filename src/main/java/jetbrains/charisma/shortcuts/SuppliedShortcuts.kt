package jetbrains.charisma.shortcuts

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.mps.webr.htmlComponent.runtime.IKeyStroke
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.XdPersistentFile
import jetbrains.youtrack.misc.FileUtil
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.matches
import kotlinx.dnq.query.query
import org.apache.commons.io.IOUtils
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.core.io.Resource
import org.springframework.stereotype.Component

@Component
class SuppliedShortcuts {
    @Autowired
    lateinit var defaultKeyStrokes: List<IKeyStroke>

    /**
     * Falls back to defaults when the stored id is null, empty, or matches no entity.
     */
    val currentShortcutsJSON: XdShortcutsJson
        get() {
            val current = xdApplicationMetaData.serverShortcuts
            if (current.isNullOrEmpty()) {
                return this.defaults
            }
            return XdShortcutsJson.query(XdShortcutsJson::id eq current).firstOrNull() ?: this.defaults
        }

    private val resources: Iterable<Resource>
        get() {
            try {
                // The classpath*: prefix searches every classpath root, so matching files in jars
                // and in directories are all returned.
                val found = ServiceLocator.getResources("classpath*:**/shortcuts/*.json")
                return found.asIterable()
            } catch (ex: IOException) {
                throw RuntimeException(ex)
            }

        }

    internal fun getShortcutsFile(resource: Resource): File {
        val shortcutsFile: File
        // A resource inside a jar has no File of its own, so its bytes are copied into a temp file
        // named after the resource.
        if ("file" == resource.url.protocol) {
            shortcutsFile = resource.file
        } else {
            val filename = resource.filename!!
            shortcutsFile = FileUtil.createTempFile(filename)
            resource.inputStream.use { input ->
                FileOutputStream(shortcutsFile).use { out -> IOUtils.copy(input, out) }
            }
        }
        return shortcutsFile
    }

    fun install() {
        try {
            for (resource in resources) {
                // Each resource gets its own transaction. readShortcuts consumes one input stream
                // only to get the title, and getShortcutsFile opens a second stream to copy the
                // content.
                transactional {
                    val shc = ShortcutsUtil.readShortcuts(resource.inputStream)
                    // Matching on the stored file name makes repeated installs update the same
                    // entity rather than create duplicates.
                    val existing = XdShortcutsJson.query(XdShortcutsJson::data matches (XdPersistentFile::name eq resource.filename)).firstOrNull()
                    val filename = resource.filename!!
                    if (existing == null) {
                        XdShortcutsJson.new(this@SuppliedShortcuts.getShortcutsFile(resource), filename, shc.title)
                    } else {
                        existing.update(this@SuppliedShortcuts.getShortcutsFile(resource), filename, shc.title)
                    }
                }
            }
        } catch (ex: IOException) {
            throw RuntimeException(ex)
        }

    }

    fun manuallyInstall(file: InputStream, fileName: String, title: String?): XdShortcutsJson {
        val updatedItem: XdShortcutsJson

        val withSameFileName = XdShortcutsJson.query(XdShortcutsJson::data matches (XdPersistentFile::name eq fileName)).firstOrNull()
        val withSameTitle = XdShortcutsJson.query(XdShortcutsJson::title eq title).firstOrNull()

        // A set with the same file name has its blob and title overwritten in place. Any other set
        // already holding that title is then deleted, which keeps titles unique.
        if (withSameFileName != null) {
            PrimitiveAssociationSemantics.setBlob(withSameFileName.data!!.entity, "content", file)
            withSameFileName.title = title
            if (withSameTitle != null && withSameFileName != withSameTitle) {
                withSameTitle.delete()
            }
            updatedItem = withSameFileName
        } else if (withSameTitle != null) {
            updatedItem = XdShortcutsJson.new(file, title)

            // If the current set has the new title, the selection moves to the new entity before
            // withSameTitle is deleted.
            if (this.currentShortcutsJSON.title != updatedItem.title) {
                if (this.currentShortcutsJSON.data?.name == fileName) {
                    xdApplicationMetaData.serverShortcuts = updatedItem.id
                }
            } else {
                xdApplicationMetaData.serverShortcuts = updatedItem.id
            }

            withSameTitle.delete()
        } else {
            // With no match on file name or title, a fresh entity is created and the current
            // selection is left unchanged.
            updatedItem = XdShortcutsJson.new(file, title)
        }

        return updatedItem
    }

    @Throws(IOException::class)
    fun delete(id: String) {
        val toBeDeleted = XdShortcutsJson.query(XdShortcutsJson::id eq id).firstOrNull()
        // The defaults set is never deleted. The selection check below still runs even when no
        // entity has this id.
        if (toBeDeleted != null && toBeDeleted != this.defaults) {
            toBeDeleted.delete()
        }

        if (id == xdApplicationMetaData.serverShortcuts) {
            ShortcutsUtil.applyDefault()
        }
    }

    /**
     * Resolved anew from getDefaultSuppliedShortcuts on each access.
     */
    val defaults: XdShortcutsJson
        get() = getDefaultSuppliedShortcuts().json
}
