/*
 * Describes one keyboard shortcut as modifier flags plus an optional button, a pair of key name
 * and key code, and an optional Mac display name. The plus operators build combinations such as
 * ctrl + "S" by merging two keys into a new instance without changing either one.
 */
package jetbrains.charisma.shortcuts

import java.util.Locale

/**
 * Keyboard [KeyKt] holder with modifiers: shift, ctrl, cmd and alt
 */
class KeyKt constructor(val shift: Boolean = false,
                        val ctrl: Boolean = false,
                        val alt: Boolean = false,
                        val cmd: Boolean = false,
                        val button: Pair<String?, Int>? = null,
                        val macName: String? = null) {
    /**
     * Gives a button with a code but no name, for example null to 13.
     */
    constructor(keyCode: Int) : this(button = null to keyCode)

    /**
     * The name is uppercased with the root locale only for the lookup, so "a" gives the button "a"
     * to 65. The !! throws NullPointerException for any name missing from KeyList.mapping, such as
     * "SPACE".
     */
    constructor(key: String) : this(button = key to KeyList.mapping[key.toUpperCase(Locale.ROOT)]!!)

    constructor(keyCode: Int, key: String, macName: String? = null) : this(button = key to keyCode, macName = macName)

    operator fun plus(another: KeyKt) = merge(another)

    operator fun plus(keyCode: Int) = merge(KeyKt(keyCode))

    operator fun plus(key: String) = merge(KeyKt(key))

    /**
     * Modifier flags are ORed together, while button and macName come from the right operand
     * unless it is null. For example, KeyKt(ctrl = true) + "S" gives ctrl with the button "S" to
     * 83.
     */
    private fun merge(another: KeyKt): KeyKt {
        val mergedShift = shift || another.shift
        val mergedCmd = cmd || another.cmd
        val mergedAlt = alt || another.alt
        val mergedCtrl = ctrl || another.ctrl
        val mergedButton = another.button ?: button
        val mergedMacName = another.macName ?: macName
        return KeyKt(mergedShift, mergedCtrl, mergedAlt, mergedCmd, mergedButton, mergedMacName)
    }
}
