/*
 * Returns a fixed description text for build-type defaults, whatever GapDocStringBuilder is passed
 * in.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BuildTypeDefaultsDoc: (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = """Default settings for the build-type field."""
}
