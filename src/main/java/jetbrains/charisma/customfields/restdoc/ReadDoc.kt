/*
 * Returns the fixed description text for the endpoint that reads one custom field by ID.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ReadDoc : Function1<GapDocStringBuilder, Any> {
    override fun invoke(builder: GapDocStringBuilder): Any {
        return "Read the custom field with the specific ID."
    }
}
