/*
 * Returns one fixed sentence naming the field; the builder receiver goes unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val LinkTypeNameDoc : GapDocStringBuilder.() -> String = { "The name of the issue link type." }
