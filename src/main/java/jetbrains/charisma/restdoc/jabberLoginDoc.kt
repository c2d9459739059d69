package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * A receiver lambda on GapDocStringBuilder that ignores its receiver and returns the fixed
 * description of the login.
 */
internal val jabberLoginDoc: GapDocStringBuilder.() -> String = { "Jabber server login." }
