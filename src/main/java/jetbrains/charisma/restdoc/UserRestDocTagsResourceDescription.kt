/*
 * Supplies the fixed description of the per-user tags resource as a function object.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UserRestDocTagsResourceDescription: (GapDocStringBuilder) -> String {
    /**
     * The builder argument is ignored, so every call returns this one sentence.
     */
    override fun invoke(doc: GapDocStringBuilder): String {
            return "This resource lets you work with tags that belong to specific user."
    }
}
