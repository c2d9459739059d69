/*
 * Keeps each bundle element's ordinal in line with its bundle's sorting when the element is added
 * or edited. In unsorted bundles a new element is appended after the highest sibling ordinal. In
 * sorted bundles the element is placed before the first or after the last sibling by comparator,
 * and otherwise the whole bundle is sorted again.
 */
package jetbrains.charisma.customfields.persistence.fields

import com.jetbrains.teamsys.dnq.database.EntityOperations
import jetbrains.exodus.database.TransientEntity
import jetbrains.youtrack.persistent.listeners.SelfRegisteredXdListener
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.first
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.util.getDBName
import org.springframework.stereotype.Component

@Component
class BundleElementSortingListener : SelfRegisteredXdListener<XdField>() {

    override fun addedSync(added: XdField) {
        val bundle = added.bundle ?: return

        if (bundle.sorting == null) {
            recalculateOrdinalWithoutSorting(added)
            return

        } else {
            recalculateOrdinal(added)
        }
    }

    private fun recalculateOrdinalWithoutSorting(element: XdField) {
        val bundle = element.bundle

        if (bundle == null) {
            return
        }

        // if element is not new or ordinal has been changed then just quit
        if (element.ordinal != 0) {
            return
        }
        // Siblings are matched by name, so any other element with the same name is left out as
        // well.
        val elementsExceptElement = bundle.children.query(XdField::name ne element.name)
        // keep the current ordinal if no other element shares it (or lacks one) and the bundle has other elements
        if (elementsExceptElement.query((XdField::ordinal eq element.ordinal) or (XdField::ordinal eq null)).isEmpty && bundle.children.exclude(element).isNotEmpty) {
            return
        }

        // For example, siblings with ordinals 0, 1 and 4 give the element 5, and with no siblings
        // the -1 fallback gives 0.
        element.ordinal = (elementsExceptElement.asIterable().maxByOrNull { it.ordinal }?.ordinal ?: -1) + 1
    }

    override fun updatedSync(old: XdField, current: XdField) {
        // Edits that change only the ordinal are skipped, so an ordinal write on its own never
        // starts a re-sort.
        if (!EntityOperations.hasChangesExcepting(old.entity as TransientEntity, arrayOf(XdField::ordinal.getDBName()))) {
            return
        }
        recalculateOrdinal(current)
    }

    private fun recalculateOrdinal(element: XdField) {
        val bundle = element.bundle ?: return
        val sorting = bundle.sorting ?: return
        val elementsExceptElement = bundle.children.query(XdField::name ne element.name)

        // Date-based sorting always sorts the whole bundle again instead of trying the edge
        // placement below.
        if (sorting.property == XdBundleSortingProperty.ASSEMBLE_DATE || sorting.property == XdBundleSortingProperty.RELEASE_DATE) {
            bundle.sort()
            return
        }

        with(elementsExceptElement) {
            if (isNotEmpty) {
                var comparator: Comparator<XdField> = sorting.property.comparator
                if (sorting.desc) {
                    comparator = comparator.reversed()
                }

                // If the lowest-ordinal sibling sorts after the element, the element goes one
                // below it; for example, a first ordinal of 0 gives -1.
                val first = this.sortedBy(XdField::ordinal).first()
                if (comparator.compare(first, element) > 0) {
                    element.ordinal = first.ordinal - 1
                    return
                }

                // Sorting descending by ordinal returns the highest-ordinal sibling, and if that
                // sibling sorts before the element, the element goes one above it.
                val last = this.sortedBy(XdField::ordinal, false).first()
                if (comparator.compare(last, element) < 0) {
                    element.ordinal = last.ordinal + 1
                    return
                }
            }
            // Reached when the element falls between siblings or has none, so the full bundle is
            // sorted again.
            bundle.sort()
            return
        }
    }

}
