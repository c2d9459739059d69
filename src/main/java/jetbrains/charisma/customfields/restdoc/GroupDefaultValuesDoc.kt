/*
 * Produces a constant sentence describing default values for the group field, ignoring the builder
 * argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GroupDefaultValuesDoc : (GapDocStringBuilder) -> String {
  override fun invoke(_context: GapDocStringBuilder): String {
    return "Values that will be set to the new issue by default."
  }
}
