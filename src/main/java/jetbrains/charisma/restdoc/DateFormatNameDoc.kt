/*
 * Supplies constant text naming the date format; the builder receiver stays unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val dateFormatNameDoc: GapDocStringBuilder.() -> String = { "Name of the date format."
}
