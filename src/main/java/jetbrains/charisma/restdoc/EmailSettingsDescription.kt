/*
 * Returns constant documentation text for the email settings property, ignoring the builder it
 * receives.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Settings for sending emails.
 */
object EmailSettingsDescription : (GapDocStringBuilder) -> Any?
{
    override fun invoke(doc: GapDocStringBuilder) = "Settings for sending emails."
}
