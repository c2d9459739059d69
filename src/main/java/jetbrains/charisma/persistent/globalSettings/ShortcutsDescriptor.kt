/*
 * Read-only REST view of an XdShortcutsJson entity, exposing its required id and optional title.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.shortcuts.XdShortcutsJson
import jetbrains.gap.resource.metadata.string
import jetbrains.gap.resource.metadata.string_required
import jetbrains.youtrack.gaprest.db.DatabaseEntity

open class ShortcutsDescriptor
: DatabaseEntity() {

    override val xdEntity: XdShortcutsJson by entityDelegate()

    // Returns true for every caller; the permission check for deleting a shortcut set is made in
    // ShortcutsSequenceResource.
    override fun canAccess(): Boolean {
        return true
    }

    override val id: String by string_required()
    open val title: String? by string()
}
