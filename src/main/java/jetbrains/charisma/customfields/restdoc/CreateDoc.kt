/*
 * Returns, on each call, the fixed summary text for the create operation, and ignores its builder
 * argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object CreateDoc : (GapDocStringBuilder) -> String {
    override fun invoke(create: GapDocStringBuilder): String {
        return "Create a new set of users."

    }
}
