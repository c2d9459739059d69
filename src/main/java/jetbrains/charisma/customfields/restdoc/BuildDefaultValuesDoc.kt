/*
 * Returns one fixed description string for a field's default value set, whatever builder is
 * passed.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BuildDefaultValuesDoc : (GapDocStringBuilder) -> Any { override fun invoke(doc: GapDocStringBuilder) = """Default set of values used for this field.""" }
