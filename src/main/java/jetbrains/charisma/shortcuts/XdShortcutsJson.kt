/*
 * Persists shortcut JSON entries, each with a unique required id, an optional title and an
 * optional linked persistent file holding the content. The companion offers three creation paths.
 * One fills in the default id and a localized title before running the caller's initializer. One
 * wraps a given file under a given name. One stores a stream as UTF-8 and derives the id from the
 * title. update rewrites the content of the already linked file rather than linking a new one.
 */
package jetbrains.charisma.shortcuts

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import java.io.File
import java.io.InputStream
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.XdPersistentFile
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.util.getSafe
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

class XdShortcutsJson(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdShortcutsJson>("ShortcutsJSON", LegacyStoreContainer) {
        const val DEFAULT_ID = "Default"
        /**
         * The caller's init runs after the defaults are set, so it can override both the default
         * id and the title.
         */
        override fun new(init: XdShortcutsJson.() -> Unit): XdShortcutsJson {
            return super.new {
                id = DEFAULT_ID
                title = localizer.localizedMsgInServerLocale("SuppliedShortcuts.$DEFAULT_ID")
                init()
            }
        }

        fun new(content: File, name: String, title: String?): XdShortcutsJson {
            return super.new {
                id = name
                this.title = title
                data = XdPersistentFile.new(content, name)
            }
        }

        fun new(content: InputStream, title: String?): XdShortcutsJson {
            return super.new {
                // The id comes from the title through a string template: title "Mine" gives
                // "Mine_id", and a null title gives "null_id".
                id = "${title}_id"
                this.title = title
                data = XdPersistentFile.new(content, title ?: "").apply { charset = "UTF-8" }
            }
        }
    }

    var id: String by xdRequiredStringProp(unique = true)
    var title: String? by xdStringProp()
    var data: XdPersistentFile? by xdLink0_1(XdPersistentFile)

    /**
     * The id is assigned only if it has never been set, so an existing id is kept even when name
     * differs.
     */
    fun update(content: File, name: String, title: String) {
        // the required id may still be unset, so read it without the not-null check
        if (getSafe(XdShortcutsJson::id) == null) {
            this.id = name
        }
        // When no file is linked, the safe calls skip the write and the new content is not stored,
        // although the title is still updated.
        data?.entity?.let { PrimitiveAssociationSemantics.setBlob(it, "content", content) }
        this.title = title
    }
}
