package jetbrains.charisma.restdoc

/**
 * The create sample posts to the collection URI, with no id and no fields query.
 */
internal object CreateUri : () -> String {
  override fun invoke(): String {
    return """
        https://example.myjetbrains.com/youtrack/api/issueLinkTypes
        """.trimIndent()
  }
}
