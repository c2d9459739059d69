package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Constant text, evaluated only when the builder invokes the lambda.
 */
internal val updateDoc: GapDocStringBuilder.() -> String = { "Update settings."
}
