package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Fixed description text; the builder argument is ignored.
 */
object DeleteDoc : Function1<GapDocStringBuilder, Any> {
    override fun invoke(builder: GapDocStringBuilder): Any {
        return "Delete the custom field with the specific ID."
    }
}
