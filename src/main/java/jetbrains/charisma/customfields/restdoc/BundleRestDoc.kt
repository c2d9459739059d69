/*
 * Describes the REST API for bundle values and bundles by filling a GapDocContainer. Invoking the
 * class first registers three entities (BundleElement, LocalizableBundleElement, BaseBundle),
 * attaching doc text and property flags to each. It then describes the operations on a bundle's
 * values collection, each with permission and doc text.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.common.BaseBundle
import jetbrains.charisma.customfields.complex.common.BundleElement
import jetbrains.charisma.customfields.complex.common.LocalizableBundleElement
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Being a function type, an instance can be passed wherever a (GapDocContainer) -> Unit is
 * expected. It holds no state, so every call writes the same descriptions into the container it is
 * given.
 */
internal class BundleRestDoc : (GapDocContainer) -> Unit {
    override fun invoke(container: GapDocContainer) {
        container.entity(BundleElement::class) {
            doc { "Represents a field value in YouTrack." }
            property(BundleElement::name) {
                // Name is the one BundleElement property flagged primary; LocalizableBundleElement
                // flags localizedName the same way below.
                primary { true }
                doc { "The name of the value." }
            }
            property(BundleElement::bundle) {
                // Bundle and hasRunningJob are the two properties flagged read-only in this block.
                readOnly { true }
                doc { "The reference to the bundle that contains this value." }
            }
            property(BundleElement::description) {
                doc { "The description of the value." }
            }
            property(BundleElement::ordinal) {
                // Ordinal and color are the two properties flagged default here.
                default { true }
                doc { "The position of the value in the set of values for the custom field." }
            }
            property(BundleElement::color) {
                default { true }
                doc { "The color that is assigned to the value in the custom field." }
            }
            property(BundleElement::hasRunningJob) {
                readOnly { true }
                doc { "If true, there are some jobs running in the background for this bundle element. Otherwise, false." }
            }
        }

        container.entity(LocalizableBundleElement::class) {
            doc { "Represents field value that can be localized." }
            property(LocalizableBundleElement::localizedName) {
                primary { true }
                doc { "The localized name of the field value." }
            }
        }

        container.entity(BaseBundle::class) {
            doc { "Represents a set of field values in YouTrack." }
            // The star projection is needed because BaseBundle is generic, so the reference covers
            // values whatever the element type is.
            property(BaseBundle<*>::values) {
                doc { "Values of the bundle." }
            }
        }

        // These are the operations on the values collection, kept apart from the property text
        // given for BaseBundle<*>::values above.
        container.subResource(BaseBundle<*>::values) {
            getAll {
                permissions { "Requires read access to the bundle." }
                doc { "Get the list of all values in the specific bundle." }
            }

            create {
                // Create, update and delete repeat this exact permission text, while getAll and
                // get use the read-access text, so a change to the rule must be made in all three
                // places.
                permissions { "Requires Project Update permission in all projects where the bundle is used. If the bundle is not used in any field, Update Project permission is required in at least one project." }
                doc { "Add new field value to the specific bundle. To create the value, you must provide the <code>name</code> attribute in the request body." }
            }

            // Shared by the three operations that address one value through an "id" path segment;
            // getAll and create take no id.
            val idDoc = "Database ID of the field value."
            get {
                permissions { "Requires read access to the bundle." }
                pathSegment("id") { idDoc }
                doc { "Read the specific value in the bundle." }
            }

            update {
                permissions { "Requires Project Update permission in all projects where the bundle is used. If the bundle is not used in any field, Update Project permission is required in at least one project." }
                pathSegment("id") { idDoc }
                doc { "Update the value with the specific <code>id</code>." }
            }

            delete {
                permissions { "Requires Project Update permission in all projects where the bundle is used. If the bundle is not used in any field, Update Project permission is required in at least one project." }
                pathSegment("id") { idDoc }
                doc { "Delete the value from the bundle." }
            }
        }
    }
}
