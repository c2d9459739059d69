/*
 * Orders keys so pinned ones come first, then by data, with equal data broken by tagId.
 */
package jetbrains.charisma.service

class RelevanceKey<T : Comparable<T>>(val pinned: Boolean, val data: T, private val tagId: Long) : Comparable<RelevanceKey<T>> {
    override fun compareTo(other: RelevanceKey<T>): Int = when {
        pinned -> when {
            // Equal data falls back to tagId: with equal data, tagId 3 against 5 gives a negative
            // result.
            other.pinned -> data.compareTo(other.data).let { if (it == 0) tagId.compareTo(other.tagId) else it }
            else -> -1
        }
        other.pinned -> 1
        else -> data.compareTo(other.data).let { if (it == 0) tagId.compareTo(other.tagId) else it }
    }
}
