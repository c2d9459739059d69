/*
 * Two fixed example URLs, one for updating field 92-4 of project 0-0 and one for user bundle 8-20.
 */
package jetbrains.charisma.customfields.restdoc

internal object UpdateSampleUri : () -> String {
    override fun invoke(): String {
        // The fields query selects the returned properties, including nested bundle values and the
        // project.
        return "https://example.myjetbrains.com/youtrack/api/admin/projects/0-0/fields/92-4?fields=id,bundle(id,isUpdateable,name,values(archived,releaseDate,released,id,name)),canBeEmpty,emptyFieldText,field(name,aliases,id,isAutoAttached,isDisplayedInIssueList,isPublic,isUpdateable),project(id,name)"
    }
}

object UserBundleUpdateSampleUri : () -> String {
    override fun invoke(): String {
        // Two literals joined with a plus sign form a single URL.
        return "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/user/8-20" +
                "?fields=id,name,aggregatedUsers(id,login),groups(name,id)"
    }
}
