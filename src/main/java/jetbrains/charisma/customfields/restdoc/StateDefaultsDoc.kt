/*
 * Returns one fixed description of state-type field default settings, whatever builder is passed.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object StateDefaultsDoc : (GapDocStringBuilder) -> Any { override fun invoke(doc: GapDocStringBuilder) = """Default settings for the state-type field.""" }
