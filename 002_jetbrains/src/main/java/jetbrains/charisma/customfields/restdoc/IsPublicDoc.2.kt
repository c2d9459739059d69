package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Describes isPublic: true means public issue permissions suffice, false requires private ones.
 */
internal object IsPublicDoc : (GapDocStringBuilder) -> String {
        override fun invoke(doc: GapDocStringBuilder): String {
            return "If true, issue public read/update are sufficient for accessing this field, otherwise private read/update are required."
        }
}
