package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Fixed summary for the DELETE method; the builder argument is not used.
 */
internal object DeleteDoc : (GapDocStringBuilder) -> String {
  override fun invoke(_context: GapDocStringBuilder): String {
    return "Remove the specific custom field from the project."
  }
}
