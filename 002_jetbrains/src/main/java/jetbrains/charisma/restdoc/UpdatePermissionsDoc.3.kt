package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * The update counterpart of ReadPermissionsDoc. The text is returned unchanged and the builder is
 * ignored.
 */
object UpdatePermissionsDoc: (GapDocStringBuilder) -> Any {
  override fun invoke(builder: GapDocStringBuilder) = "Requires Update Self to update own profile and Update User to update profile of another user."
}
