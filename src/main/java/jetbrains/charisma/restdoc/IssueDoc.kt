/*
 * Builder-receiver lambda whose result is the one-sentence issue entity description.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val IssueDoc: GapDocStringBuilder.() -> Any = { "Represents an issue in YouTrack." }
