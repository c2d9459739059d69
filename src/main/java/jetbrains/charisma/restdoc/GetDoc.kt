/*
 * Provides get-operation description text two ways: as a receiver lambda and as a callable object.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val getDoc: GapDocStringBuilder.() -> String = { "Get settings."
}

/**
 * Returns Any, so callers get the text untyped and must cast it themselves to use it as a String.
 */
internal object GetDoc : (GapDocStringBuilder) -> Any {
  override fun invoke(doc: GapDocStringBuilder): Any {
    // trimIndent drops the blank first and last lines and the shared leading indent.
    return """
        Get the attributes of the specified issue link type.
        """.trimIndent()
  }
}
