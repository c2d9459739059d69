/*
 * Orders fields by ascending ordinal, breaks ties by name and places nulls last.
 */
package jetbrains.charisma.customfields.complex.common

import java.util.Comparator

import jetbrains.charisma.customfields.persistence.fields.XdField

object XdFieldComparator : Comparator<XdField> {
    override fun compare(o1: XdField?, o2: XdField?): Int {
        // Equal references, including two nulls, compare as 0.
        if (o1 == o2) return 0
        if (o1 == null) return 1
        if (o2 == null) return -1

        val ordinal1 = o1.ordinal
        val ordinal2 = o2.ordinal

        return if (ordinal1 == ordinal2) {
            o1.name.compareTo(o2.name)
        } else {
            ordinal1 - ordinal2
        }
    }
}
