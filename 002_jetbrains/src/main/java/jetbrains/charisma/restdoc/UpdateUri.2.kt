package jetbrains.charisma.restdoc

/**
 * The update sample targets id 80-9 and requests the same seven fields.
 */
internal object UpdateUri : () -> String {
  override fun invoke(): String {
    return """
        https://example.myjetbrains.com/youtrack/api/issueLinkTypes/80-9?fields=aggregation,directed,id,name,readOnly,sourceToTarget,targetToSource
        """.trimIndent()
  }
}
