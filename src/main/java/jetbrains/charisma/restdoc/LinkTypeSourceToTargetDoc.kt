/*
 * Returns one fixed sentence about the outward name; the builder receiver is never used.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val LinkTypeSourceToTargetDoc : GapDocStringBuilder.() -> String = { "The outward name of the issue link type." }
