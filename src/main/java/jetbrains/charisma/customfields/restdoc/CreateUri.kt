/*
 * Builds the sample create address by joining two literals: the bundle path, then a fields
 * selector.
 */
package jetbrains.charisma.customfields.restdoc

internal object CreateUri : () -> String {
    override fun invoke(): String {
        return "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/user" +
                "?fields=id,name,aggregatedUsers(id,login)"
    }
}
