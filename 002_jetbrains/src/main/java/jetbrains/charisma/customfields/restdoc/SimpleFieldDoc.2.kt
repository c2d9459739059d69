package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.p

internal object SimpleFieldDoc : (GapDocStringBuilder) -> Unit {
    /**
     * Emits two paragraphs in fixed order: simple-value text first, then date-time text.
     */
    override fun invoke(doc: GapDocStringBuilder) {
        doc.p(SimpleFieldValueDescription)
        doc.p(DateTimeFieldDescription)
    }
}
