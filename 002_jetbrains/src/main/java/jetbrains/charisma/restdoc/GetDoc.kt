package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Constant summary text, produced only when the lambda is invoked.
 */
internal val getDoc: GapDocStringBuilder.() -> String = { "Get settings."
}
