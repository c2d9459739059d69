/*
 * Produces a fixed description for project settings of a field with a defined set of values,
 * ignoring the builder.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object EnumProjectDescription : (GapDocStringBuilder) -> String {
  override fun invoke(_context: GapDocStringBuilder): String {
    return "Represents project settings for the field with a defined set of values."
  }
}
