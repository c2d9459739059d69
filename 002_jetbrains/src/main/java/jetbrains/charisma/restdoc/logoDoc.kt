package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * The lambda ignores its receiver, so every call yields exactly this text.
 */
internal val logoDoc: GapDocStringBuilder.() -> String = { "Company logo that is used in YouTrack." }
