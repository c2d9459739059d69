/*
 * Joins three literals into the get-by-ID sample address, which selects the same nested fields as
 * the list-all sample.
 */
package jetbrains.charisma.customfields.restdoc

internal object GetByIdUri : () -> String {
    override fun invoke(): String {
        return "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/user/8-20?" +
                "fields=name,id,isUpdateable,individuals(login,id,name),groups(name,id)," +
                "aggregatedUsers(name,id,login)"
    }
}
