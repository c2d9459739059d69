package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object WatchFolderOwnerDescription : Function1<GapDocStringBuilder, String> {
  override fun invoke(p1: GapDocStringBuilder): String {
    // The &mdash; entities only look right where this text is rendered as HTML.
    return "A user who created &mdash; hence, owns &mdash; the watch folder."
  }
}
