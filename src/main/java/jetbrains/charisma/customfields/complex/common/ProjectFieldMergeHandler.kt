/*
 * Keeps project custom fields in step when bundle values or whole bundles are merged or removed. A
 * bundle merge moves every project field from the old bundle to the target. A value merge swaps
 * the old value for the new one in default values and field-based conditions, flushing after each
 * pass, then replaces it in issues for each project field on the old value's bundle. A value
 * removal does the same steps with null in place of a replacement.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.MergeFieldHandler
import jetbrains.charisma.customfields.persistence.fields.RemoveFieldHandler
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.youtrack.core.legacy.flush
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import org.springframework.stereotype.Component

@Component
class ProjectFieldMergeHandler : MergeFieldBundleHandler, MergeFieldHandler, RemoveFieldHandler {
    override fun handleBundleMerge(from: XdFieldBundle<*>, to: XdFieldBundle<*>) {
        // toList collects the matching fields first, so the loop changes bundle, the very property
        // the query filters on, over a fixed list.
        XdBundleProjectCustomField.query(XdBundleProjectCustomField::bundle eq from).toList().forEach {
            it.bundle = to
        }
    }

    override fun handleFieldMerge(from: XdField, to: XdField) {
        for (bundleField in XdBundleProjectCustomField.query(XdBundleProjectCustomField::defaultValues contains from).asIterable()) {
            bundleField.defaultValues.remove(from)
            bundleField.defaultValues.add(to)
        }
        // Writes the default-value edits before conditions are queried.
        flush()
        for (condition in XdFieldBasedCondition.query(XdFieldBasedCondition::values contains from).asIterable()) {
            condition.values.remove(from)
            condition.values.add(to)
        }
        flush()
        // Uses the bundle of the merged value; the cast throws ClassCastException for any match
        // that is not an XdProjectCustomField.
        for (bundleField in XdBundleProjectCustomField.query(XdBundleProjectCustomField::bundle eq from.bundle).asIterable()) {
            replaceFieldValueInIssues(bundleField as XdProjectCustomField, from, to)
        }
    }

    /**
     * The bundle comes in as a parameter, not from field.bundle.
     */
    override fun handleFieldRemove(field: XdField, bundle: XdFieldBundle<*>) {
        for (bundleField in XdBundleProjectCustomField.query(XdBundleProjectCustomField::defaultValues contains field).asIterable())
            bundleField.defaultValues.remove(field)

        for (condition in XdFieldBasedCondition.query(XdFieldBasedCondition::values contains field).asIterable())
            condition.values.remove(field)

        for (bundleField in XdBundleProjectCustomField.query(XdBundleProjectCustomField::bundle eq bundle).asIterable()) {
            // Passes null as the replacement, so issues get no substitute value.
            replaceFieldValueInIssues(bundleField as XdProjectCustomField, field, null)
        }
    }

}
