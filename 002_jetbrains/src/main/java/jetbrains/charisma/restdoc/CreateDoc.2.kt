package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.p

internal object CreateDoc : (GapDocStringBuilder) -> Unit {
    /**
     * Call order sets paragraph order: the summary first, then the required-attributes note.
     */
    override fun invoke(doc: GapDocStringBuilder) {
        doc.p(CreateSummaryDoc)
        doc.p(CreateRequiredDoc)
    }
}
