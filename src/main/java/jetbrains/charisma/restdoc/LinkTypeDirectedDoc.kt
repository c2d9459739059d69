/*
 * Returns fixed HTML text about direction; the GapDocStringBuilder receiver stays unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val LinkTypeDirectedDoc : GapDocStringBuilder.() -> String = { "If <code>true</code>, the link is directed. Otherwise, <code>false</code>." }
