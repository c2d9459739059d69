/*
 * Registers REST documentation for field types. It adds an entity whose id property is marked
 * primary and described, and a root resource whose get-all method carries a description and a
 * sample.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.FieldType
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef
import jetbrains.youtrack.gaprest.doc.model.GapPropertyDocRef
import jetbrains.youtrack.gaprest.doc.model.GapRootResourceDocRef

internal object FieldTypeDocBlock : (GapDocContainer) -> Unit {
    override fun invoke(container: GapDocContainer) {
        container.entities.add(GapEntityDocRef(FieldType::class).apply {
            doc(FieldTypeEntityDoc)
            // a property may be documented only once per entity
            if (properties.any { it.property == FieldTypeIdProperty }) {
                throw IllegalStateException("Property $FieldTypeIdProperty has already been declared.")
            }
            properties.add(GapPropertyDocRef(type, FieldTypeIdProperty).apply {
                primary(FieldTypeIdPrimary)
                doc(FieldTypeIdDoc)
            })
        })

        container.resources.add(GapRootResourceDocRef(FieldType::class, FieldType::class, "admin/customFieldSettings/types").apply {
            doc(FieldTypeResourceDoc)
            // The container is passed down so the sample's response body can read its JSON file
            // from it.
            getAll(FieldTypesGetAllBlock(container))
        })
    }
}
