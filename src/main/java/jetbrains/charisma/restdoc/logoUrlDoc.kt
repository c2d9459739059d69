/*
 * A receiver lambda on GapDocStringBuilder that ignores its receiver and returns the fixed
 * description of the logo URL.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val logoUrlDoc: GapDocStringBuilder.() -> String = { "Url of the logo image." }
