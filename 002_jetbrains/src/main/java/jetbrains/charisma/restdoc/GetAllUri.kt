package jetbrains.charisma.restdoc

/**
 * Sample URI for listing link types; the fields query names seven attributes.
 */
internal object GetAllUri : () -> String {
  override fun invoke(): String {
    return """
        https://example.myjetbrains.com/youtrack/api/issueLinkTypes?fields=aggregation,directed,id,name,readOnly,sourceToTarget,targetToSource
        """.trimIndent()
  }
}
