package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Documentation container for issues, built from IssueRestDocBody.
 */
class IssueRestDoc : GapDocContainer(IssueRestDocBody)
