/*
 * Supplies create-method descriptions: one object returns a fixed sentence, and the other writes
 * two paragraphs into the builder it is given.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.p

internal object CreateDoc : (GapDocStringBuilder) -> Any {
  override fun invoke(doc: GapDocStringBuilder): Any {
    return """
        Create a new issue link type.
        """.trimIndent()
  }
}

internal object SavedQueriesCreateDoc : (GapDocStringBuilder) -> Unit {
    override fun invoke(doc: GapDocStringBuilder) {
        // Paragraphs appear in call order.
        doc.p(CreateSummaryDoc)
        doc.p(CreateRequiredDoc)
    }
}
