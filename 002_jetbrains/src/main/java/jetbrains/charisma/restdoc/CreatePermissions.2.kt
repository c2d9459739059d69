package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Ignores the builder argument and returns the fixed permission note for create.
 */
internal object CreatePermissions : (GapDocStringBuilder) -> Any {
    override fun invoke(permissions: GapDocStringBuilder) = "Requires Create Watch Folder permission."
}
