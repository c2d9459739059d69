/*
 * Returns constant documentation text for the jabber settings property; the doc builder argument
 * goes unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Settings for sending jabber messages.
 */
object JabberSettingsDescription : (GapDocStringBuilder) -> Any?
{
    override fun invoke(doc: GapDocStringBuilder) = "Settings for sending jabber messages."
}
