package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * A receiver lambda on GapDocStringBuilder that ignores its receiver and returns a fixed
 * description of the enabled flag.
 */
internal val jabberEnabledDoc: GapDocStringBuilder.() -> String = { "true if jabber notifications are enabled, otherwise false." }
