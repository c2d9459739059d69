/*
 * Returns one fixed description of the versions used as a field's default value, whatever builder
 * is passed.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object VersionDefaultValuesListDoc : (GapDocStringBuilder) -> Any { override fun invoke(doc: GapDocStringBuilder) = """List of version that will be used as the default value for this field.""" }
