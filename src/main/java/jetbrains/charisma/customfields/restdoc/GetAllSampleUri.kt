/*
 * Returns a fixed example URL for reading a project's fields.
 */
package jetbrains.charisma.customfields.restdoc

internal object GetAllSampleUri : () -> String {
    override fun invoke(): String {
        // The escaped dollar keeps $top literal instead of starting a string template.
        return "https://example.myjetbrains.com/youtrack/api/admin/projects/0-0/fields?\$top=5&amp;fields=field(aliases,isAutoAttached,isUpdateable,name,id),canBeEmpty,isPublic,id"
    }
}
