/*
 * Builds the single-group sample URL from the list path plus one group id segment, using the same
 * six comma-joined fields as the list URL.
 */
package jetbrains.charisma.customfields.restdoc

internal object GetGroupUri : () -> String {
    override fun invoke(): String {
        val fields = listOf("name", "id", "usersCount", "icon", "allUsersGroup", "teamForProject(name)")
        val urlPath = "bundles/user/8-2/groups/3-5"
        val urlFields = fields.joinToString(",")
        return "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/$urlPath?fields=$urlFields"
    }
}
