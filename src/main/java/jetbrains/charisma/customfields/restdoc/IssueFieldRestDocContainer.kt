package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Documentation container for the custom fields of issues.
 */
class IssueFieldRestDocContainer : GapDocContainer(IssueFieldRestDoc)
