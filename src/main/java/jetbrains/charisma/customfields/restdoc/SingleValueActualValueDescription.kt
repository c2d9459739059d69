/*
 * Produces constant documentation text for the actual single value, ignoring the
 * GapDocStringBuilder it receives.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object SingleValueActualValueDescription : (GapDocStringBuilder) -> Any {

    override fun invoke(doc: GapDocStringBuilder): Any =
        "The actual single value of the issue custom field."
}
