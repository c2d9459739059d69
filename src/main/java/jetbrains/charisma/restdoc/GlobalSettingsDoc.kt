/*
 * Supplies constant global settings documentation; the builder receiver is never read.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val globalSettingsDoc: GapDocStringBuilder.() -> String = { "Provides operations with global application settings."
}
