package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.link.IssueLinkType
import jetbrains.charisma.persistent.link.IssueLinkTypeResource
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef
import jetbrains.youtrack.gaprest.doc.model.GapPropertyDocRef
import jetbrains.youtrack.gaprest.doc.model.GapRootResourceDocRef
import kotlin.reflect.KProperty1

internal object LinkTypeDocInit : (GapDocContainer) -> Unit {

    /**
     * Registers the documentation for IssueLinkType in two steps: the entity with its properties,
     * then its root resource.
     */
    override fun invoke(container: GapDocContainer): Unit = with(container) {

        // The entity is built fully inside apply before entities.add runs. A duplicate-property
        // error therefore leaves neither the entity nor the resource in the container.
        entities.add(
            GapEntityDocRef(IssueLinkType::class).apply {
                doc(entityDoc)

                // Each property goes through add, so the nine linkTypeProp values must be distinct
                // properties or add throws.
                add(linkTypeProp1) {
                    primary(linkTypeProp1Primary)
                    doc(linkTypeProp1Doc)
                }

                add(linkTypeProp2) {
                    primary(linkTypeProp2Primary)
                    doc(linkTypeProp2Doc)
                }

                add(linkTypeProp3) {
                    default_(linkTypeProp3Default)
                    doc(linkTypeProp3Doc)
                }

                add(linkTypeProp4) {
                    default_(linkTypeProp4Default)
                    doc(linkTypeProp4Doc)
                }

                add(linkTypeProp5) {
                    default_(linkTypeProp5Default)
                    doc(linkTypeProp5Doc)
                }

                add(linkTypeProp6) {
                    default_(linkTypeProp6Default)
                    doc(linkTypeProp6Doc)
                }

                add(linkTypeProp7) {
                    default_(linkTypeProp7Default)
                    doc(linkTypeProp7Doc)
                }

                add(linkTypeProp8) {
                    default_(linkTypeProp8Default)
                    doc(linkTypeProp8Doc)
                }

                add(linkTypeProp9) {
                    default_(linkTypeProp9Default)
                    // This is the only property here that is also marked read-only.
                    readOnly(linkTypeProp9ReadOnly)
                    doc(linkTypeProp9Doc)
                }
            }
        )

        resources.add(
            GapRootResourceDocRef(
                IssueLinkType::class,
                IssueLinkTypeResource::class
            ).apply {
                doc(resourceDoc)
                getAll(resourceGetAll(container))
                get(resourceGet(container))
                create(resourceCreate(container))
                update(resourceUpdate(container))
                delete(resourceDelete)
            }
        )
    }

    // Declares a documented property once; a second declaration of the same property is an error.
    private inline fun GapEntityDocRef.add(prop: KProperty1<*, *>, init: GapPropertyDocRef.() -> Unit) {
        // The duplicate check runs before the new property is built.
        if (properties.any { it.property == prop }) {
            throw IllegalStateException("Property $prop has already been declared.")
        }
        // init configures the property before it is appended, so properties never holds a
        // half-configured entry.
        properties.add(GapPropertyDocRef(type, prop).apply(init))
    }
}
