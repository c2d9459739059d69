package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Constant string; the builder receiver is left untouched.
 */
internal val sslKeyDoc: GapDocStringBuilder.() -> String = { "SSL key representation." }
