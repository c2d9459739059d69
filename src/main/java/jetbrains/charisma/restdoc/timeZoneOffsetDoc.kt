/*
 * A receiver lambda on GapDocStringBuilder that ignores its receiver and returns fixed text saying
 * the offset is in minutes.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val timeZoneOffsetDoc: GapDocStringBuilder.() -> String = { "Time zone offset in minutes." }
