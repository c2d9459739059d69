/*
 * Supplies fixed documentation text for allowed origins; its builder receiver goes unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val allowedOriginsDoc: GapDocStringBuilder.() -> String = { "Origins that are allowed for cross-origin requests." }
