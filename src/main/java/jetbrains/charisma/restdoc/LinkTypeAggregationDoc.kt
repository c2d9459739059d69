/*
 * Returns fixed HTML text about aggregation and never uses its GapDocStringBuilder receiver.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val LinkTypeAggregationDoc : GapDocStringBuilder.() -> String = { "If <code>true</code>, the link represents aggregation relation. Otherwise, <code>false</code>." }
