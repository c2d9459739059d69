/*
 * Returns one fixed sentence about the inward name and ignores the builder receiver.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val LinkTypeTargetToSourceDoc : GapDocStringBuilder.() -> String = { "The inward name of the issue link type." }
