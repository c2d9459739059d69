/*
 * Returns the description of the auto-attached flag, with the value true marked as code, and does
 * not use the builder.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object CustomFieldAutoAttachedDoc : Function1<GapDocStringBuilder, String> {
    override fun invoke(builder: GapDocStringBuilder) = "If <code>true</code>, then the field will be automatically attached to new projects."
}
