/*
 * Adds REST documentation entries for the default-settings entities of custom fields to a doc
 * container that the caller passes in. The single object is called as a function with that
 * container, and each call appends eight entity descriptions in a fixed order. The general
 * defaults type comes first, then the bundle base type, then six bundle kinds. Each of those six
 * documents the same two properties: bundle, defaulting to null, and defaultValues, defaulting to
 * an empty list. The object keeps no state of its own, so every effect lands in the container
 * passed to it.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.build.BuildBundleCustomFieldDefaults
import jetbrains.charisma.customfields.complex.enumeration.EnumBundleCustomFieldDefaults
import jetbrains.charisma.customfields.complex.ownedField.OwnedBundleCustomFieldDefaults
import jetbrains.charisma.customfields.complex.state.StateBundleCustomFieldDefaults
import jetbrains.charisma.customfields.complex.user.UserCustomFieldDefaults
import jetbrains.charisma.customfields.complex.version.VersionBundleCustomFieldDefaults
import jetbrains.charisma.customfields.defaults.BundleCustomFieldDefaults
import jetbrains.charisma.customfields.rest.CustomFieldDefaults
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef

/**
 * Because it implements (GapDocContainer) -> Unit, this object can be passed wherever a function
 * taking the container is expected, or called directly as FieldDefaultsRestDocBuilder(container).
 */
internal object FieldDefaultsRestDocBuilder : (GapDocContainer) -> Unit {

    override fun invoke(container: GapDocContainer) {

        // Properties are named through Kotlin property references, so renaming or removing one on
        // the entity class breaks compilation here instead of leaving a stale doc entry.
        container.entities += GapEntityDocRef(CustomFieldDefaults::class).apply {
            doc { "Represents the default settings of a custom field." }
            property(CustomFieldDefaults::canBeEmpty) {
                // This value is recorded only in the doc entry. Nothing here ties it to the real
                // initial value of canBeEmpty, so the two must be kept in step by hand.
                default_ { false }
                doc { "If true, the field may have no value." }
            }
            property(CustomFieldDefaults::emptyFieldText) {
                default_ { "No value" }
                doc { "The text shown when the field has no value." }
            }
            property(CustomFieldDefaults::isPublic) {
                default_ { true }
                doc { "If true, the field is visible to all users." }
            }
            property(CustomFieldDefaults::parent) {
                // Unlike the three properties above, parent is documented as read-only and given
                // no default.
                readOnly { true }
                doc { "The custom field these defaults belong to." }
            }
        }

        // The base bundle type gets only an entity description here. Its bundle and defaultValues
        // are documented again on each of the six concrete kinds below.
        container.entities += GapEntityDocRef(BundleCustomFieldDefaults::class).apply {
            doc { "Represents the default settings of a bundle custom field." }
        }

        container.entities += GapEntityDocRef(UserCustomFieldDefaults::class).apply {
            doc { "Represents the default settings of a user custom field." }
            property(UserCustomFieldDefaults::bundle) {
                // A documented default of null means no bundle is preselected.
                default_ { null }
                doc { "The default bundle of the field." }
            }
            property(UserCustomFieldDefaults::defaultValues) {
                // The explicit type argument fixes the list's element type, which the lambda alone
                // does not supply.
                default_ { emptyList<Any>() }
                doc { "The default values of the field." }
            }
        }

        // Same bundle/defaultValues pair as the user kind; only the entity class and the
        // description differ.
        container.entities += GapEntityDocRef(BuildBundleCustomFieldDefaults::class).apply {
            doc { "Represents the default settings of a build custom field." }
            property(BuildBundleCustomFieldDefaults::bundle) {
                default_ { null }
                doc { "The default bundle of the field." }
            }
            property(BuildBundleCustomFieldDefaults::defaultValues) {
                default_ { emptyList<Any>() }
                doc { "The default values of the field." }
            }
        }

        // The state kind repeats the same two-property pattern with identical defaults.
        container.entities += GapEntityDocRef(StateBundleCustomFieldDefaults::class).apply {
            doc { "Represents the default settings of a state custom field." }
            property(StateBundleCustomFieldDefaults::bundle) {
                default_ { null }
                doc { "The default bundle of the field." }
            }
            property(StateBundleCustomFieldDefaults::defaultValues) {
                default_ { emptyList<Any>() }
                doc { "The default values of the field." }
            }
        }

        // The version kind repeats the same pattern, so an edit to the shared defaults must be
        // made in all six blocks.
        container.entities += GapEntityDocRef(VersionBundleCustomFieldDefaults::class).apply {
            doc { "Represents the default settings of a version custom field." }
            property(VersionBundleCustomFieldDefaults::bundle) {
                default_ { null }
                doc { "The default bundle of the field." }
            }
            property(VersionBundleCustomFieldDefaults::defaultValues) {
                default_ { emptyList<Any>() }
                doc { "The default values of the field." }
            }
        }

        // The enum kind follows the same pattern as the blocks above.
        container.entities += GapEntityDocRef(EnumBundleCustomFieldDefaults::class).apply {
            doc { "Represents the default settings of an enum custom field." }
            property(EnumBundleCustomFieldDefaults::bundle) {
                default_ { null }
                doc { "The default bundle of the field." }
            }
            property(EnumBundleCustomFieldDefaults::defaultValues) {
                default_ { emptyList<Any>() }
                doc { "The default values of the field." }
            }
        }

        // The owned kind is the last entry appended, so it ends up after all the others in the
        // container.
        container.entities += GapEntityDocRef(OwnedBundleCustomFieldDefaults::class).apply {
            doc { "Represents the default settings of an owned custom field." }
            property(OwnedBundleCustomFieldDefaults::bundle) {
                default_ { null }
                doc { "The default bundle of the field." }
            }
            property(OwnedBundleCustomFieldDefaults::defaultValues) {
                default_ { emptyList<Any>() }
                doc { "The default values of the field." }
            }
        }

    }
}
