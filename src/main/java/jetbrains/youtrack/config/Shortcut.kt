/*
 * Presents one keyboard shortcut as an entity anyone may read, taking its name, description and
 * key strokes from the wrapped item, which must be non-null when read.
 */
package jetbrains.youtrack.config

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.shortcuts.BaseKeyStroke
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.mps.webr.htmlComponent.runtime.KeyStrokeMapping
import jetbrains.youtrack.gaprest.util.SingletonEntity

@Suppress("MemberVisibilityCanBePrivate")
open class Shortcut(@JsonIgnore @JvmField var item: BaseKeyStroke? = null) : SingletonEntity() {

    override fun canAccess() = true

    val name by readOnlyDelegate { item!!.name }

    val description by readOnlyDelegate { item!!.description }

    val keyStrokes by readOnlyDelegate {
        // Uses the key of the first mapping that applies to the current user's browser and OS;
        // `first` throws if no mapping applies.
        val mapping = (item!!.mappings.firstApplicable() as KeyStrokeMapping).key
        listOf(KeyStroke(mapping, item!!.mappings))
    }

}
