/*
 * Describes one keyboard shortcut as a read-only singleton entity: the modifier flags, display
 * name and key code all come from the wrapped IKey, which is kept out of JSON.
 */
package jetbrains.youtrack.config

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.shortcuts.KeyList
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.mps.webr.htmlComponent.runtime.IKey
import jetbrains.mps.webr.htmlComponent.runtime.IKeyStrokeMapping
import jetbrains.mps.webr.htmlComponent.runtime.KeyType
import jetbrains.mps.webr.runtime.util.UserBrowser
import jetbrains.youtrack.gaprest.util.SingletonEntity

open class KeyStroke(
        @JsonIgnore private var key: IKey? = null,
        mappings: List<IKeyStrokeMapping>? = null
) : SingletonEntity() {
    /**
     * Each property uses key!!, so a KeyStroke created with the default null key throws when read.
     */
    val alt by readOnlyDelegate { key!!.alt.toBoolean() }
    val ctrl by readOnlyDelegate { key!!.ctrl.toBoolean() }
    val meta by readOnlyDelegate { key!!.meta.toBoolean() }
    val shift by readOnlyDelegate { key!!.shift.toBoolean() }
    /**
     * Falls back in turn to the key code's own name, then the first mapping applicable to Internet
     * Explorer, then KeyList.reverseMapping by numeric code; it is null if every step misses.
     */
    val name by readOnlyDelegate {
        key!!.keyCode.name ?: mappings
                ?.firstApplicable(UserBrowser.INTERNET_EXPLORER)
                ?.key
                ?.keyCode
                ?.name
                ?: KeyList.reverseMapping[key!!.keyCode.code]
    }
    val code by readOnlyDelegate { key!!.keyCode.code }

    /**
     * IGNORE becomes null, so the modifier flags are nullable Booleans.
     */
    private fun KeyType.toBoolean() = when (this) {
        KeyType.TRUE -> true
        KeyType.FALSE -> false
        KeyType.IGNORE -> null
    }

    override fun canAccess() = true
}
