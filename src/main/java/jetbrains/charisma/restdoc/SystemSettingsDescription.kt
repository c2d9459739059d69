package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Represents the System settings that affect core functionality of YouTrack.
 */
object SystemSettingsDescription : (GapDocStringBuilder) -> Any?
{
    /**
     * Ignores the builder and always returns this fixed text for the settings entity.
     */
    override fun invoke(doc: GapDocStringBuilder) = "Represents the System settings that affect core functionality of YouTrack."
}
