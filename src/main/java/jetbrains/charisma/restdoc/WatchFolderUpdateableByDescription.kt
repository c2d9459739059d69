/*
 * Returns fixed text for the group allowed to update a watch folder, where null means only the
 * owner can.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object WatchFolderUpdateableByDescription : Function1<GapDocStringBuilder, String> {
  override fun invoke(p1: GapDocStringBuilder): String {
    return "Group of users that can update this watch folder. If only the folder's owner can update it, this property is null."
  }
}
