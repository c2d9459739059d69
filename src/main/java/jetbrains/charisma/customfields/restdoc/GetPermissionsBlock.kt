package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.list

/**
 * Permissions for the GET method are written as a list whose entries come from
 * ListDoc.
 */
internal object GetPermissionsBlock : (GapDocStringBuilder) -> Unit {
  override fun invoke(_context: GapDocStringBuilder) {
    // The first two list parameters keep their defaults
    _context.list { ListDoc(this) }
  }
}
