package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Permission note for creation; it matches the wording UpdatePermissions returns.
 */
internal object CreatePermissions : (GapDocStringBuilder) -> Any {
  override fun invoke(permissions: GapDocStringBuilder): Any {
    return """
        Requires Low-level Admin Write permission.
        """.trimIndent()
  }
}
