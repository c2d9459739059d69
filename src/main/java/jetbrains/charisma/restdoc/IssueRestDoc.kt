package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Documentation container for issues, built from IssueRestDocEntities.
 */
class IssueRestDoc : GapDocContainer(IssueRestDocEntities)
