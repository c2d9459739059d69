/*
 * Builds the sample request URL for a bundle's groups by putting a fixed path and a list of field
 * names into one query.
 */
package jetbrains.charisma.customfields.restdoc

internal object AddGroupUri : () -> String {
    override fun invoke(): String {
        val fields = listOf("name", "id", "usersCount", "icon", "allUsersGroup", "teamForProject(name)")
        val urlPath = "bundles/user/8-2/groups"
        // The join gives a single fields value with no spaces, such as
        // name,id,usersCount,…,teamForProject(name).
        val urlFields = fields.joinToString(",")
        return "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/$urlPath?fields=$urlFields"
    }
}
