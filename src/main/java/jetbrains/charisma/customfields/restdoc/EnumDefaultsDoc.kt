/*
 * Returns one fixed description of enum-type field default settings, whatever builder is passed.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object EnumDefaultsDoc : (GapDocStringBuilder) -> Any { override fun invoke(doc: GapDocStringBuilder) = """Default settings for the enum-type field.""" }
