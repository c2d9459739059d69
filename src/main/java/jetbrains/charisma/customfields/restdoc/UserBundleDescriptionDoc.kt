/*
 * Returns a fixed description of a user bundle as a set of custom field values, whatever builder
 * is passed in.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UserBundleDescriptionDoc : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Represents a set of custom field values in YouTrack."
    }
}
