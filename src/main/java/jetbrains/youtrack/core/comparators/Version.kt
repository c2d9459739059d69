package jetbrains.youtrack.core.comparators

/**
 * A version such as `2019.1.50680`: numbers separated by dots, compared number by number, a
 * missing number counting as 0.
 */
class Version(val parts: List<Int>) : Comparable<Version> {

    override fun compareTo(other: Version): Int {
        for (i in 0 until maxOf(parts.size, other.parts.size)) {
            val c = parts.getOrElse(i) { 0 }.compareTo(other.parts.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }

    override fun equals(other: Any?): Boolean = other is Version && compareTo(other) == 0

    override fun hashCode(): Int = parts.dropLastWhile { it == 0 }.hashCode()

    override fun toString(): String = parts.joinToString(".")

    companion object {
        /**
         * Reads the leading digits of each dot-separated part; a part without any counts as 0.
         */
        fun fromString(version: String): Version =
                Version(version.trim().split('.').map { part -> part.takeWhile { it.isDigit() }.toIntOrNull() ?: 0 })
    }
}
