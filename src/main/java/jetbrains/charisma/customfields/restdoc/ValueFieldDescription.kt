/*
 * Returns a fixed sentence describing the collection of field values; the doc builder argument is
 * unused.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ValueFieldDescription : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any = "A collection of values assigned to the issue custom field."
}
