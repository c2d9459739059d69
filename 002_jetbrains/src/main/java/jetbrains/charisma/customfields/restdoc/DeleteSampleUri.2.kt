package jetbrains.charisma.customfields.restdoc

/**
 * Has no fields query, and DeleteSample attaches no response body to it.
 */
internal object DeleteSampleUri : () -> String {
  override fun invoke(): String {
    return "https://example.myjetbrains.com/youtrack/api/admin/projects/0-0/fields/92-35"
  }
}
