/*
 * Lookup tables between key names and browser key codes, used by the KeyKt String constructor.
 * There are also ready-made KeyKt constants for named keys, each with a code, a name and usually a
 * Mac symbol.
 */
package jetbrains.charisma.shortcuts

object KeyList {
    // Values are browser keyCode numbers
    val mapping = mapOf(
            "=" to 187,
            "," to 188,
            "-" to 189,
            "." to 190,
            "/" to 191,
            "A" to 65,
            "B" to 66,
            "C" to 67,
            "D" to 68,
            "E" to 69,
            "F" to 70,
            "G" to 71,
            "H" to 72,
            "I" to 73,
            "J" to 74,
            "K" to 75,
            "L" to 76,
            "+" to 107,
            "M" to 77,
            "N" to 78,
            "O" to 79,
            "P" to 80,
            "Q" to 81,
            "R" to 82,
            "S" to 83,
            "T" to 84,
            "U" to 85,
            "V" to 86,
            "W" to 87,
            "X" to 88,
            "Y" to 89,
            "Z" to 90,
            "F1" to 112,
            "F2" to 113,
            "F3" to 114,
            "F4" to 115,
            "F5" to 116,
            "F6" to 117,
            "F7" to 118,
            "F8" to 119,
            "F9" to 120,
            "F10" to 121,
            "F11" to 122,
            "F12" to 123,
            "0" to 48,
            "1" to 49,
            "2" to 50,
            ";" to 186,
            "`" to 192,
            "~" to 192,
            "[" to 219,
            "\\" to 220,
            "]" to 221,
            "'" to 222
            )

    /**
     * associate keeps the last pair for a repeated code, so 192 maps back to "~", not "`".
     */
    val reverseMapping = mapping.entries.associate{(k,v) -> v to k }

    /**
     * None of these named keys are entries of mapping, so they are reached through these constants
     * and not through KeyKt(String).
     */
    public val SPACE = KeyKt(32, "SPACE", "\u2423")
    public val ESC = KeyKt(27, "ESC", "\u238b")
    public val DELETE = KeyKt(46, "DELETE", "\u2326")
    public val BACKSPACE = KeyKt(8, "BACKSPACE", "\u232b")
    public val ENTER = KeyKt(13, "ENTER", "\u23ce")
    public val PAGEUP = KeyKt(33, "PAGEUP", "\u21de")
    public val PAGEDOWN = KeyKt(34, "PAGEDOWN", "\u21df")
    public val END = KeyKt(35, "END", "\u21f2")
    public val HOME = KeyKt(36, "HOME", "\u21f1")
    public val UP = KeyKt(38, "UP", "\u2191")
    public val LEFT = KeyKt(37, "LEFT", "\u2190")
    public val RIGHT = KeyKt(39, "RIGHT", "\u2192")
    public val DOWN = KeyKt(40, "DOWN", "\u2193")
    public val TAB = KeyKt(9, "TAB", "\u21e5")
    /**
     * INSERT has no Mac symbol, so its macName is null.
     */
    public val INSERT = KeyKt(45, "INSERT")
    public val MAC_HELP = KeyKt(156, "MAC_HELP", "?\u20dd")
}
