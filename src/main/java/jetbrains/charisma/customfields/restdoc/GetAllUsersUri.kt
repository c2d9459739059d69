/*
 * Joins three literals into the list-all sample address, whose fields selector asks for nested
 * individuals, groups and aggregated users.
 */
package jetbrains.charisma.customfields.restdoc

internal object GetAllUsersUri : () -> String {
    override fun invoke(): String {
        return "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/user?" +
                "fields=name,id,isUpdateable,individuals(login,id,name),groups(name,id)," +
                "aggregatedUsers(name,id,login)&amp;\$top=2"
    }
}
