package jetbrains.youtrack.core.comparators

/**
 * Orders names as semantic versions (`1.2.10` after `1.2.9`, a pre-release such as `1.0-beta`
 * before its release); names that are no versions come after the versions, by text.
 */
object SemVerComparator : Comparator<String?> {
    private val SEM_VER = Regex("^v?(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?(?:[-.]?([0-9A-Za-z.-]+))?(?:\\+[0-9A-Za-z.-]+)?$")

    override fun compare(o1: String?, o2: String?): Int {
        val v1 = o1?.let { SEM_VER.matchEntire(it.trim()) }
        val v2 = o2?.let { SEM_VER.matchEntire(it.trim()) }
        if (v1 == null || v2 == null) {
            return when {
                v1 != null -> -1
                v2 != null -> 1
                else -> (o1 ?: "").compareTo(o2 ?: "")
            }
        }
        for (i in 1..3) {
            val c = (v1.groupValues[i].toLongOrNull() ?: 0).compareTo(v2.groupValues[i].toLongOrNull() ?: 0)
            if (c != 0) return c
        }
        val c = comparePreRelease(v1.groupValues[4], v2.groupValues[4])
        return if (c != 0) c else o1!!.compareTo(o2!!)
    }

    /**
     * No pre-release is higher than any; otherwise dot-separated identifiers, numbers by value.
     */
    private fun comparePreRelease(p1: String, p2: String): Int {
        if (p1.isEmpty() || p2.isEmpty()) return p2.length.compareTo(p1.length).coerceIn(-1, 1)
        val a = p1.split('.')
        val b = p2.split('.')
        for (i in 0 until minOf(a.size, b.size)) {
            val n1 = a[i].toLongOrNull()
            val n2 = b[i].toLongOrNull()
            val c = when {
                n1 != null && n2 != null -> n1.compareTo(n2)
                n1 != null -> -1
                n2 != null -> 1
                else -> a[i].compareTo(b[i])
            }
            if (c != 0) return c
        }
        return a.size.compareTo(b.size)
    }
}
