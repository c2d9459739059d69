package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Documentation container for issues, built from IssueRestDoc1.
 */
class IssueRestDoc : GapDocContainer(IssueRestDoc1)
