/*
 * Builds the locale update documentation as two paragraphs on the given builder, first the short
 * summary and then the required-parameter note.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.p

internal object LocaleUpdateDocBody : (GapDocStringBuilder) -> Unit {
    override fun invoke(doc: GapDocStringBuilder) {
        doc.p(LocaleUpdateSummary)
        doc.p(LocaleUpdateParamsDoc)
    }
}
