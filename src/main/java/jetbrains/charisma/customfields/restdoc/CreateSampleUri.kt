/*
 * Returns a fixed example URL for attaching a field to project 0-0.
 */
package jetbrains.charisma.customfields.restdoc

internal object CreateSampleUri : () -> String {
    override fun invoke(): String {
        return "https://example.myjetbrains.com/youtrack/api/admin/projects/0-0/fields"
    }
}
