package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Represents the Notifications settings of the YouTrack service.
 */
object NotificationSettingsDescription : (GapDocStringBuilder) -> Any?
{
    /**
     * Ignores the builder and always returns this fixed description text.
     */
    override fun invoke(doc: GapDocStringBuilder) = "Represents the Notifications settings of the YouTrack service."
}
