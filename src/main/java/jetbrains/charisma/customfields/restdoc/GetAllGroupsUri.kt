/*
 * Builds the sample URL for listing a bundle's groups by joining six field names with commas into
 * the fields query; the path and fields match the add-group URL.
 */
package jetbrains.charisma.customfields.restdoc

internal object GetAllGroupsUri : () -> String {
    override fun invoke(): String {
        val fields = listOf("name", "id", "usersCount", "icon", "allUsersGroup", "teamForProject(name)")
        val urlPath = "bundles/user/8-2/groups"
        val urlFields = fields.joinToString(",")
        return "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/$urlPath?fields=$urlFields"
    }
}
