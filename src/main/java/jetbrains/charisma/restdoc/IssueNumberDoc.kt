/*
 * Builder-receiver lambda returning the text describing an issue's in-project number.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val IssueNumberDoc: GapDocStringBuilder.() -> Any = { "The issue number in the project." }
