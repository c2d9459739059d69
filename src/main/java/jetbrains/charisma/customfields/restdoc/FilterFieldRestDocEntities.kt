/*
 * Builds REST documentation for three filter field classes by appending one GapEntityDocRef per
 * class to the container's entities list. Each entry gets its description and property flags
 * inside apply, so it is complete before being added.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.parser.CustomFilterField
import jetbrains.charisma.keyword.FilterField
import jetbrains.charisma.keyword.PredefinedFilterField
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef
import jetbrains.youtrack.gaprest.doc.model.GapPropertyDocRef

/**
 * As a (GapDocContainer) -> Unit, the object is used by invoking it with the container; each call
 * appends all three entries.
 */
internal object FilterFieldRestDocEntities: (GapDocContainer) -> Unit {
    override fun invoke(container: GapDocContainer) {
        container.entities.add(GapEntityDocRef(FilterField::class).apply {
            doc {
                "Represents an issue property, which can be a predefined field, a custom field, a link, and so on."
            }
            // presentation is marked read-only and default_, while name below is marked read-only
            // and primary.
            property(FilterField::presentation) {
                readOnly { true }
                default_ { true }
                doc {
                    "Presentation of the field."
                }
            }
            property(FilterField::name) {
                readOnly { true }
                primary { true }
                doc {
                    "The name of the field."
                }
            }
        })
        container.entities.add(GapEntityDocRef(PredefinedFilterField::class).apply {
            // trimMargin strips everything up to each leading pipe, so the text keeps its line
            // breaks without the source indentation.
            doc {
                """Represents a predefined field of the issue. Predefined fields are always present in an issue and
            |cannot be customized in a project. For example, <code>project</code>, <code>created</code>,
            |<code>updated</code>, <code>tags</code>, and so on.""".trimMargin()
            }
        })
        // Only customField is documented as a property here.
        container.entities.add(GapEntityDocRef(CustomFilterField::class).apply {
            doc {
                "Represents a custom field of the issue."
            }
            property(CustomFilterField::customField) {
                readOnly { true }
                primary { true }
                doc {
                    "Reference to settings of the custom field."
                }
            }
        })
    }
}
