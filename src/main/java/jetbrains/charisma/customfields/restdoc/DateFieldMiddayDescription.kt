/*
 * Returns fixed documentation text saying date values are timestamps at midday UTC; the builder
 * argument is never read.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object DateFieldMiddayDescription : (GapDocStringBuilder) -> Any {

    override fun invoke(doc: GapDocStringBuilder): Any =
        "Date is presented by the timestamp that designates the midday of this date in UTC+0 timezone."
}
