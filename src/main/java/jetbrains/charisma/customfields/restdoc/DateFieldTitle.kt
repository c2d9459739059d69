/*
 * Returns a constant documentation title for date-type issue custom fields, leaving the passed
 * builder unused.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object DateFieldTitle : (GapDocStringBuilder) -> Any {

    override fun invoke(doc: GapDocStringBuilder): Any =
        "Represents the issue custom field of the <code>date</code> type."
}
