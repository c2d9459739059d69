package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Builder-receiver lambda giving the issue project resource text, covering reading and moving.
 */
val IssueProjectResourceDoc: GapDocStringBuilder.() -> Any = { "This resource lets you read the project, to which the issue belongs, and move the issue to another project." }
