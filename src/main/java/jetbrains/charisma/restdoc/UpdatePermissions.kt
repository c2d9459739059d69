/*
 * Returns the update permission note, the same text as CreatePermissions, without using the
 * builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UpdatePermissions : (GapDocStringBuilder) -> Any {
  override fun invoke(permissions: GapDocStringBuilder): Any {
    return """
        Requires Low-level Admin Write permission.
        """.trimIndent()
  }
}
