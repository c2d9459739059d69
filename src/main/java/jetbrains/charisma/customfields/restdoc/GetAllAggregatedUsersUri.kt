/*
 * Returns a constant sample address that lists the aggregated users of one bundle, selecting name
 * and id.
 */
package jetbrains.charisma.customfields.restdoc

internal object GetAllAggregatedUsersUri : () -> String {
    override fun invoke(): String {
        return "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/user/8-20/aggregatedUsers?fields=name,id"
    }
}
