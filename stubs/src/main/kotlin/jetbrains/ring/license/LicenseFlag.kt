// Stands in for the maker's licence flags: named bits of a licence's flag field.
package jetbrains.ring.license

enum class LicenseFlag {
    HOSTED_SOLUTION,
    BAN_GUEST_FORBIDDEN,
    CHANGE_LOGO_FORBIDDEN;

    val mask: Long get() = 1L shl ordinal

    fun hasFlag(flags: Long) = flags and mask != 0L
}
