/*
 * Returns fixed text for the group that can see a watch folder, where null means only the owner
 * can.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object WatchFolderVisibleForDescription : Function1<GapDocStringBuilder, String> {
  override fun invoke(p1: GapDocStringBuilder): String {
    return "Group of users that can see this watch folder. If the folder is visible only for its owner, this property is null."
  }
}
