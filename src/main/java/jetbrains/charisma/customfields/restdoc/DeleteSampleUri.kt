/*
 * Constant sample URIs for the three delete samples: a custom field, a field within a project, and
 * a user bundle. Each ends in the target's id and returns the same string on every call.
 */
package jetbrains.charisma.customfields.restdoc

object DeleteSampleUri : Function0<String> {
    override fun invoke(): String {
        return "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/customFields/58-12"
    }
}

internal object ProjectFieldDeleteSampleUri : () -> String {
  override fun invoke(): String {
    return "https://example.myjetbrains.com/youtrack/api/admin/projects/0-0/fields/92-35"
  }
}

object BundleDeleteSampleUri : () -> String {
    override fun invoke(): String = "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/user/8-18"
}
