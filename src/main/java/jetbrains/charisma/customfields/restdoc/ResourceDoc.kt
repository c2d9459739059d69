/*
 * Produces the fixed resource-level description for accessing and configuring a project's custom
 * fields, whatever builder is passed.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ResourceDoc : (GapDocStringBuilder) -> String {
        override fun invoke(doc: GapDocStringBuilder): String {
            return "This resource lets you access and configure custom fields in the specific project."
        }
}
