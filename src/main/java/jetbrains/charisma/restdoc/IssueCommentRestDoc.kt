package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Documentation container; all of its content comes from IssueCommentRestDocEntities.
 */
class IssueCommentRestDoc : GapDocContainer(IssueCommentRestDocEntities)
