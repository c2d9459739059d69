/*
 * Returns one fixed sentence about link type settings and never uses its builder receiver.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val LinkTypeDescriptionDoc : GapDocStringBuilder.() -> String = { "Represents the settings of a link type in YouTrack." }
