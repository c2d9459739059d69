/*
 * Defines the stored set of sort orders a bundle can apply to its field values. Each order maps
 * either to an in-memory comparator or to a sort done by the store. sort() hands RELEASE_DATE and
 * ASSEMBLE_DATE to the store as property sorts. Every other constant loads the values and sorts
 * them with the comparator getter, reversed when descending.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.SortByProperty
import jetbrains.youtrack.core.comparators.SemVerComparator
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.query
import kotlinx.dnq.util.getDBName

class XdBundleSortingProperty(entity: Entity) : XdEnumEntity(entity) {
    companion object : XdEnumEntityType<XdBundleSortingProperty>("BundleSortingProperty", LegacyStoreContainer) {
        val NAME by enumField { }
        val NAME_IGNORE_CASE by enumField { }
        val RELEASE_DATE by enumField { }
        val ASSEMBLE_DATE by enumField { }
        val SEM_VER by enumField { }

        /**
         * Semantic-version ordering compares the raw name, while the two name orders below compare
         * the presentation.
         */
        private val SEM_VER_COMPARATOR: Comparator<XdField> = Comparator { o1, o2 ->
            SemVerComparator.compare(o1.name, o2.name)
        }
        private val NAME_COMPARATOR: Comparator<XdField> = Comparator { o1, o2 -> o1.presentation.compareTo(o2.presentation) }
        private val NAME_IGNORE_CASE_COMPARATOR: Comparator<XdField> = Comparator { o1, o2 -> o1.presentation.compareTo(o2.presentation, ignoreCase = true) }
        /**
         * A value that is not an XdProjectVersion counts as date 0, so it sorts before any
         * positive date, and ties are broken by name.
         */
        private val RELEASE_DATE_COMPARATOR: Comparator<XdField> = Comparator { o1, o2 ->
            compareByDate(o1, o2, (o1 as? XdProjectVersion)?.releaseDate ?: 0, (o2 as? XdProjectVersion)?.releaseDate ?: 0)
        }
        private val ASSEMBLE_DATE_COMPARATOR: Comparator<XdField> = Comparator { o1, o2 ->
            compareByDate(o1, o2, (o1 as? XdBuild)?.assembleDate ?: 0, (o2 as? XdBuild)?.assembleDate ?: 0)
        }

        /**
         * Identical fields give 0. Otherwise the earlier date wins, so dates 5 and 9 give a
         * negative result. Equal dates fall back to comparing names.
         */
        private fun compareByDate(o1: XdField, o2: XdField, rd1: Long, rd2: Long) =
                if (o1 == o2) {
                    0
                } else {
                    val rd = rd1.compareTo(rd2)
                    if (rd != 0) rd else o1.name.compareTo(o2.name)
                }

    }

    val comparator: Comparator<XdField>
        get() = when (this) {
            NAME -> NAME_COMPARATOR
            NAME_IGNORE_CASE -> NAME_IGNORE_CASE_COMPARATOR
            SEM_VER -> SEM_VER_COMPARATOR
            RELEASE_DATE -> RELEASE_DATE_COMPARATOR
            ASSEMBLE_DATE -> ASSEMBLE_DATE_COMPARATOR
            else -> throw IllegalArgumentException()
        }

    fun <T : XdField> sort(values: XdQuery<out T>, asc: Boolean): Iterable<T> {
        return when (this) {
            // The store sorts on the releaseDate property and applies the asc flag itself, so no
            // comparator is used here.
            RELEASE_DATE -> values.query(SortByProperty(null,
                    XdProjectVersion::releaseDate.getDBName(), asc)).asIterable()
            ASSEMBLE_DATE -> values.query(SortByProperty(null,
                    XdBuild::assembleDate.getDBName(), asc)).asIterable()
            else -> {
                val comparator = comparator
                // Every value is loaded into memory before sorting, and descending order reverses
                // the same comparator.
                values.asIterable().sortedWith(if (asc) comparator else comparator.reversed())
            }
        }
    }
}
