package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * A receiver lambda on GapDocStringBuilder that ignores its receiver and returns the fixed
 * description of the port.
 */
internal val jabberPortDoc: GapDocStringBuilder.() -> String = { "Jabber server port." }
