/*
 * Returns a fixed documentation sentence for single-value issue fields; the builder parameter goes
 * unused.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object SingleValueFieldDescription : (GapDocStringBuilder) -> Any {

    override fun invoke(doc: GapDocStringBuilder): Any =
        "Represents the all fields of with a single value in the issue."
}
