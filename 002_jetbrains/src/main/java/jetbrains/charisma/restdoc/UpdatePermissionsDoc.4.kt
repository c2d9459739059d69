package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Permission note for the update method, returned as a plain string.
 */
internal object UpdatePermissionsDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(permissions: GapDocStringBuilder): Any {
        return "To update saved search user should be either it's author or be a part of the user group that can edit saved search."
    }
}
