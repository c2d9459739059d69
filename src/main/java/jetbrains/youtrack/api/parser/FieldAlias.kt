/*
 * Stores the uses of a name as a bit mask built from AliasFlag. Each secondary constructor turns
 * flags, a raw mask or booleans into that mask; suggest defaults to true.
 */
package jetbrains.youtrack.api.parser

/**
 * A name of a field: what it may be used for ([AliasFlag]) and whether completion offers it.
 */
class FieldAlias(val ordinal: Int, val alias: String, private val suggest: Boolean, private val mask: Int) {

    /**
     * The raw mask is kept as given; no check is made against the defined flags.
     */
    constructor(ordinal: Int, alias: String, mask: Int) : this(ordinal, alias, true, mask)

    constructor(ordinal: Int, alias: String, vararg flags: AliasFlag) : this(ordinal, alias, true, AliasFlag.toMask(*flags))

    constructor(ordinal: Int, alias: String, suggest: Boolean, vararg flags: AliasFlag) : this(ordinal, alias, suggest, AliasFlag.toMask(*flags))

    /**
     * For example, filter and sort true with the rest false gives 2 or 8 = 10. All four false
     * gives 0, a name with no use.
     */
    constructor(ordinal: Int, alias: String, presentation: Boolean, filter: Boolean, has: Boolean, sort: Boolean, suggest: Boolean) :
            this(ordinal, alias, suggest, AliasFlag.toMask(*listOfNotNull(
                    AliasFlag.PRESENTATION.takeIf { presentation },
                    AliasFlag.FILTER.takeIf { filter },
                    AliasFlag.HAS.takeIf { has },
                    AliasFlag.SORT.takeIf { sort }).toTypedArray()))

    val isSort: Boolean get() = hasFlag(AliasFlag.SORT)

    val isFilter: Boolean get() = hasFlag(AliasFlag.FILTER)

    val isHas: Boolean get() = hasFlag(AliasFlag.HAS)

    /**
     * With mask 10, HAS has bit 4, and 10 and 4 is 0, so false; SORT has bit 8, so true.
     */
    fun hasFlag(flag: AliasFlag): Boolean = mask and AliasFlag.toMask(flag) != 0

    fun shouldSuggest(): Boolean = suggest

    /**
     * Lets the alias print as its name.
     */
    override fun toString(): String = alias

    /**
     * Every flag set: 1 + 2 + 4 + 8 = 15.
     */
    companion object {
        /**
         * Every use.
         */
        val ALL: Int = AliasFlag.toMask(*AliasFlag.values())
    }
}
