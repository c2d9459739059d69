package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Constant description; calling it leaves the builder receiver unchanged.
 */
internal val timeZoneDoc: GapDocStringBuilder.() -> String = { "Represents a time zone." }
