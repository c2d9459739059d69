package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Adds no members of its own; its only input is LinkTypeDocInit, passed to GapDocContainer.
 */
class LinkTypeDoc : GapDocContainer(LinkTypeDocInit)
