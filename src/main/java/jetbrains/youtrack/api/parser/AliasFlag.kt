package jetbrains.youtrack.api.parser

/**
 * What a name of a field may be used for; a set of flags is kept as a bit mask.
 */
enum class AliasFlag {
    /**
     * The name the field is shown by.
     */
    PRESENTATION,

    /**
     * "name: value" filters and commands.
     */
    FILTER,

    /**
     * "has: name".
     */
    HAS,

    /**
     * "sort by: name".
     */
    SORT;

    private val bit: Int get() = 1 shl ordinal

    companion object {
        fun toMask(vararg flags: AliasFlag): Int = flags.fold(0) { mask, flag -> mask or flag.bit }

        fun decodeFromMask(mask: Int): Array<AliasFlag> = values().filter { mask and it.bit != 0 }.toTypedArray()
    }
}
