/*
 * Returns a constant description text for bundle field defaults, whatever builder is passed in.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BundleDefaultsDoc: (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = """Represents field defaults for bundle fields."""
}
