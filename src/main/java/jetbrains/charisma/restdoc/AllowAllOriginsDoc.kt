/*
 * Supplies fixed documentation text; the builder receiver it runs on is never read.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val allowAllOriginsDoc: GapDocStringBuilder.() -> String = { "Indicates whether requests from all origins are allowed." }
