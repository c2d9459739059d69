/*
 * Supplies REST documentation for the field style entity by passing one configuration block to the
 * container's constructor.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.customfields.FieldStyle
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class FieldStyleRestDoc : GapDocContainer({
    entity(FieldStyle::class) {
        doc {
            "Represents the style settings of the field in YouTrack."
        }

        property(FieldStyle::background) {
            // Both color properties documented here are marked primary.
            primary { true }
            doc { "Background color." }
        }

        property(FieldStyle::foreground) {
            primary { true }
            doc { "Foreground color." }
        }
    }
})
