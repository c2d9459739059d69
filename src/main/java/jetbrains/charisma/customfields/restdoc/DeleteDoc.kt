/*
 * Supplies fixed description text for two delete endpoints: deleting a custom field and removing a
 * field from a project. Each call returns the same constant string.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object DeleteDoc : Function1<GapDocStringBuilder, Any> {
    override fun invoke(builder: GapDocStringBuilder): Any {
        return "Delete the custom field with the specific ID."
    }
}

internal object ProjectFieldDeleteDoc : (GapDocStringBuilder) -> String {
  override fun invoke(_context: GapDocStringBuilder): String {
    return "Remove the specific custom field from the project."
  }
}
