/*
 * Registers the REST documentation for issue link types into a GapDocContainer. It adds one entity
 * entry describing IssueLinkType's properties and one root resource entry pairing IssueLinkType
 * with IssueLinkTypeResource and its operations. The object is itself a function from container to
 * Unit, so invoking it changes the container's entities and resources lists. Each property goes
 * through the private add helper, which rejects a repeated property before appending.
 */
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
     * Inside with(container), the names entities and resources refer to the container's own lists.
     */
    override fun invoke(container: GapDocContainer): Unit = with(container) {

        entities.add(
            GapEntityDocRef(IssueLinkType::class).apply {
                doc(LinkTypeDescriptionDoc)

                // The add helper appends, so the properties list keeps the order of these calls,
                // starting with this one.
                add(LinkTypeNameRef) {
                    // The two name properties are configured with primary, while all the later
                    // properties use default_.
                    primary(LinkTypeNameAlwaysTrue)
                    doc(LinkTypeNameDoc)
                }

                add(LinkTypeLocalizedNameRef) {
                    primary(LinkTypeLocalizedNameAlwaysTrue)
                    doc(LinkTypeLocalizedNameDoc)
                }

                add(LinkTypeSourceToTargetRef) {
                    default_(LinkTypeSourceToTargetAlwaysTrue)
                    doc(LinkTypeSourceToTargetDoc)
                }

                add(LinkTypeLocalizedSourceToTargetRef) {
                    default_(AlwaysTrue)
                    doc(OutwardNameDoc)
                }

                add(LinkTypeTargetToSourceRef) {
                    default_(LinkTypeTargetToSourceAlwaysTrue)
                    doc(LinkTypeTargetToSourceDoc)
                }

                add(LinkTypeLocalizedTargetToSourceRef) {
                    default_(LinkTypeLocalizedTargetToSourceAlwaysTrue)
                    doc(LinkTypeLocalizedTargetToSourceDoc)
                }

                add(LinkTypeDirectedRef) {
                    default_(LinkTypeDirectedAlwaysTrue)
                    doc(LinkTypeDirectedDoc)
                }

                add(LinkTypeAggregationRef) {
                    default_(LinkTypeAggregationAlwaysTrue)
                    doc(LinkTypeAggregationDoc)
                }

                // This is the only property configured with both default_ and readOnly.
                add(LinkTypeReadOnlyRef) {
                    default_(LinkTypeReadOnlyFirstAlwaysTrue)
                    readOnly(LinkTypeReadOnlySecondAlwaysTrue)
                    doc(LinkTypeReadOnlyDoc)
                }
            }
        )

        resources.add(
            GapRootResourceDocRef(
                IssueLinkType::class,
                IssueLinkTypeResource::class
            ).apply {
                doc(LinkTypesDoc)
                // Four of the five operation entries receive the container, while delete receives
                // deleteLinkTypeDoc unchanged.
                getAll(GetAllMethod(container))
                get(GetMethod(container))
                create(CreateMethod(container))
                update(updateLinkTypeDoc(container))
                delete(deleteLinkTypeDoc)
            }
        )
    }

    // Declares a documented property once; a second declaration of the same property is an error.
    private inline fun GapEntityDocRef.add(prop: KProperty1<*, *>, init: GapPropertyDocRef.() -> Unit) {
        // The check runs before anything is appended, so a duplicate throws and leaves the list
        // unchanged.
        if (properties.any { it.property == prop }) {
            throw IllegalStateException("Property $prop has already been declared.")
        }
        // The new reference uses the entity's type and is configured by init before it is added,
        // so if init throws, nothing is appended.
        properties.add(GapPropertyDocRef(type, prop).apply(init))
    }
}
