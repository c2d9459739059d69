/*
 * A receiver lambda on GapDocStringBuilder that ignores its receiver and returns the fixed
 * description of the SSL key name.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val sslKeyNameDoc: GapDocStringBuilder.() -> String = { "Name of the SSL key." }
