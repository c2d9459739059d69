/*
 * Keeps XdBundleCustomFieldDefaults records in step with field and bundle changes: each handler
 * queries the defaults that refer to the affected field or bundle and edits those records in
 * place.
 */
package jetbrains.charisma.customfields.defaults

import jetbrains.charisma.customfields.complex.common.MergeFieldBundleHandler
import jetbrains.charisma.customfields.complex.common.XdBundleCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.fields.MergeFieldHandler
import jetbrains.charisma.customfields.persistence.fields.RemoveFieldHandler
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

/**
 * Keeps bundle custom field defaults consistent when fields are removed or merged
 * and when bundles are merged.
 */
@Component
class DefaultsMergeHandler : MergeFieldBundleHandler, MergeFieldHandler, RemoveFieldHandler {
    /**
     * Drops the removed field from every defaults record that lists it; the bundle argument does
     * not narrow the query.
     */
    override fun handleFieldRemove(field: XdField, bundle: XdFieldBundle<*>) {
        query(XdBundleCustomFieldDefaults, XdBundleCustomFieldDefaults::defaultValues contains  field).asIterable().forEach {
            it.defaultValues.remove(field)
        }
    }

    /**
     * Moves every defaults record owned by from over to to, so the defaults stay attached to the
     * surviving bundle.
     */
    override fun handleBundleMerge(from: XdFieldBundle<*>, to: XdFieldBundle<*>) {
        query(XdBundleCustomFieldDefaults, XdBundleCustomFieldDefaults::bundle eq from).asIterable().forEach { cfd ->
            cfd.bundle = to
        }
    }

    override fun handleFieldMerge(from: XdField, to: XdField) {
        // Swaps from for to in each defaults record whose default values contain from.
        query(XdBundleCustomFieldDefaults, XdBundleCustomFieldDefaults::defaultValues contains from).asIterable().forEach { cfd ->
            cfd.defaultValues.remove(from)
            cfd.defaultValues.add(to)
        }
    }
}
