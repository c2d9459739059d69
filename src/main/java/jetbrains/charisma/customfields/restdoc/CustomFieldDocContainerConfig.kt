/*
 * Declares the REST documentation for the CustomField entity and for its admin resource, using the
 * GapDocContainer builder DSL. The entity block gives each property a description and flags it
 * with primary, default_ or readOnly. The pairs and bundles properties also describe the
 * sub-resources reached through them. The resource block documents the collection operations, plus
 * the per-ID operations that take an {id} path parameter.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.CustomField
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class CustomFieldRestDoc {
    /**
     * Since doc is a lambda with receiver stored in a val, nothing is declared until a caller
     * invokes it on a GapDocContainer.
     */
    val doc: GapDocContainer.() -> Unit = {
        entity<CustomField> {
            doc { "Custom field entity." }
            property(CustomField::id) {
                // Only id, name and usageCount are flagged primary in this block.
                primary { true }
                doc { "Technical database ID of the custom field." }
            }
            property(CustomField::name) {
                primary { true }
                doc { "Custom field's name, unique among all custom fields used by the instance." }
            }
            property(CustomField::usageCount) {
                primary { true }
                doc { "The number of bundles using a custom field." }
            }
            property(CustomField::created) {
                // default_ is set on exactly three properties: created, fieldType and numUsages.
                default_ { true }
                doc { "Time this field was created at." }
            }
            property(CustomField::modified) {
                doc { "Time this field's basic properties were last modified at." }
            }
            property(CustomField::fieldType) {
                default_ { true }
                doc { "Type of the custom field defining the types of its possible values." }
            }
            property(CustomField::canBeEmpty) {
                doc { "Whether the bundles using a custom field can have empty value sets." }
            }
            property(CustomField::pairs) {
                doc { "The custom field-to-value associations by bundles using this custom field." }
                // The pairs sub-resource documents get and update, whereas the bundles
                // sub-resource below documents only getAll.
                subResource {
                    doc { "Associations of this custom field with values." }
                    get { doc { "Returns the associations of this custom field." } }
                    update { doc { "Updates the associations of this custom field." } }
                }
            }
            property(CustomField::isPublic) {
                // isPublic and numUsages are the only properties marked readOnly.
                readOnly { true }
                doc { "Whether this field is publicly available or belongs to a specific user." }
            }
            property(CustomField::numUsages) {
                default_ { true }
                readOnly { true }
                doc { "The number of usages of this custom field." }
            }
            property(CustomField::bundles) {
                doc { "Bundles using this custom field." }
                subResource {
                    doc { "Bundles using this custom field." }
                    getAll { doc { "Returns the bundles using this custom field." } }
                }
            }
        }
        resource<CustomField, CustomField>("admin/customFieldSettings/customFields") {
            doc { "Custom field service." }
            // getAll and create declare no {id} parameter, unlike update, delete and get.
            getAll { doc { "Returns all custom fields." } }
            create { doc { "Creates a new custom field." } }
            // Shared description of the {id} path parameter.
            val fieldIdDescription = "Database ID of the custom field."
            update {
                doc { "Updates the custom field with the specified ID." }
                // The infix shouldDescribedBy pairs the literal placeholder "{id}" with its
                // description.
                params { "{id}" shouldDescribedBy fieldIdDescription }
            }
            delete {
                doc { "Deletes the custom field with the specified ID." }
                params { "{id}" shouldDescribedBy fieldIdDescription }
            }
            get {
                doc { "Returns the custom field with the specified ID." }
                params { "{id}" shouldDescribedBy fieldIdDescription }
            }
        }
    }
}
