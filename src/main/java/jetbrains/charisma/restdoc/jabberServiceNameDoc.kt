package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * A receiver lambda on GapDocStringBuilder that ignores its receiver and returns the fixed
 * description of the service name.
 */
internal val jabberServiceNameDoc: GapDocStringBuilder.() -> String = { "Jabber service name." }
