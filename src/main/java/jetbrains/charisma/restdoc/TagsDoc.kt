/*
 * Returns the fixed resource-level description for issue tags; the builder argument is not used.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TagsDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "This resource lets you access and work with issue tags in YouTrack."
    }
}
