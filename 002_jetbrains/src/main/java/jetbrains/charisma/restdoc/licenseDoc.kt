package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Returns the same text on every call because the receiver is unused.
 */
internal val licenseDoc: GapDocStringBuilder.() -> String = { "Represents the current license of the YouTrack service." }
