/*
 * Produces a constant permission requirement sentence; the builder argument is accepted but never
 * read.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object DeletePermissionsDoc : (GapDocStringBuilder) -> String {
  override fun invoke(_context: GapDocStringBuilder): String {
    return "Requires Update Project permission."
  }
}
