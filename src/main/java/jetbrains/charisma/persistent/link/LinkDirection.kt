/*
 * Names a link's direction relative to an issue. opposite swaps OUTWARD and INWARD and leaves BOTH
 * unchanged.
 */
package jetbrains.charisma.persistent.link

enum class LinkDirection {
    OUTWARD,
    INWARD,
    BOTH;

    val opposite: LinkDirection
        get() = when (this) {
            BOTH -> BOTH
            OUTWARD -> INWARD
            else -> OUTWARD
        }
}
