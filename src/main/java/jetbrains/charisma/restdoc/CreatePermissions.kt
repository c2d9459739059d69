/*
 * Returns the permission notes for the two create methods; neither object reads the builder
 * argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object CreatePermissions : (GapDocStringBuilder) -> Any {
  override fun invoke(permissions: GapDocStringBuilder): Any {
    return """
        Requires Low-level Admin Write permission.
        """.trimIndent()
  }
}

internal object SavedQueriesCreatePermissions : (GapDocStringBuilder) -> Any {
    /**
     * The expression body infers String, which satisfies the Any return type.
     */
    override fun invoke(permissions: GapDocStringBuilder) = "Requires Create Watch Folder permission."
}
