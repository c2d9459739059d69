/*
 * Supplies documentation text for simple-type issue fields: a private lambda returns a fixed
 * sentence and ignores its builder.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.p

private val SimpleFieldDoc = { gd: GapDocStringBuilder -> "Represents the field of simple type in the issue." }

/**
 * Callable object that writes into the given builder instead of returning text, calling p with
 * SimpleFieldValueDescription first and then DateTimeFieldDescription.
 */
internal object SimpleFieldValueDoc : (GapDocStringBuilder) -> Unit {
    override fun invoke(doc: GapDocStringBuilder) {
        doc.p(SimpleFieldValueDescription)
        doc.p(DateTimeFieldDescription)
    }
}
