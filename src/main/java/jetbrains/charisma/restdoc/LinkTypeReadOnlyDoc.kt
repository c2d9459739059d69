/*
 * Returns fixed HTML text about whether settings can be updated, ignoring its builder receiver.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val LinkTypeReadOnlyDoc : GapDocStringBuilder.() -> String = { "If <code>true</code>, link settings cannot be updated. Otherwise, <code>false</code>." }
