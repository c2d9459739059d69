/*
 * Produces a constant summary sentence for the GET method; the builder argument is never used.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GetDoc : (GapDocStringBuilder) -> String {
  override fun invoke(_context: GapDocStringBuilder): String {
    return "Get settings of the specific custom field in the project."
  }
}
