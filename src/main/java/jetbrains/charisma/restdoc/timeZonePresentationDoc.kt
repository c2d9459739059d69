/*
 * A receiver lambda on GapDocStringBuilder that ignores its receiver and returns the fixed
 * description of the time zone name.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val timeZonePresentationDoc: GapDocStringBuilder.() -> String = { "The name of the time zone." }
