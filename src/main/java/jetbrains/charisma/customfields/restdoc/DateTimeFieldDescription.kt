/*
 * Supplies constant documentation text stating that date-and-time values are exact timestamps of
 * type Long; the builder argument is not consulted.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object DateTimeFieldDescription : (GapDocStringBuilder) -> Any {

    override fun invoke(doc: GapDocStringBuilder): Any =
        "For a field with the type \"Date and time\", its value is represented by the exact timestamp. Timestamps are presented by a value of the type <code>Long</code>."
}
