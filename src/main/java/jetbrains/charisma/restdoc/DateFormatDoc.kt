/*
 * Supplies constant date format documentation text without reading its builder receiver.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val dateFormatDoc: GapDocStringBuilder.() -> String = { "Represents date format."
}
