package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Builder-receiver lambda returning the description text for an issue's project.
 */
val IssueProjectDoc: GapDocStringBuilder.() -> Any = { "The project to which the issue is assigned." }
