/*
 * Returns fixed HTML-marked text for the watch folder type; the embedded newline splits it into
 * two lines, and the builder is ignored.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object WatchFolderDescription : Function1<GapDocStringBuilder, String> {
  override fun invoke(p1: GapDocStringBuilder): String {
    return "A <code>WatchFolder</code> is an <code>IssueFolder</code> that let you enable notifications for a set \nof issues that it enfolds. It is a common abstract ancestor for saved searches and issue tags."
  }
}
