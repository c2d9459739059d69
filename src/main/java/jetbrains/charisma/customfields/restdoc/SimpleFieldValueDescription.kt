/*
 * Returns a fixed sentence describing the simple-type field value, independent of the builder
 * passed in.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object SimpleFieldValueDescription : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any = "The value of the simple-type custom field in the issue."
}
