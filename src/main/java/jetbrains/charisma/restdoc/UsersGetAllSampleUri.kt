/*
 * Returns a sample query for users with profile and tag fields, where $top limits the result to
 * two users.
 */
package jetbrains.charisma.restdoc

internal object UsersGetAllSampleUri : () -> String {

    override fun invoke(): String {
        // The backslash escapes the Kotlin string template, so $top reaches the text literally,
        // and the query separator is written as the &amp; entity.
        return "https://example.myjetbrains.com/youtrack/api/users?fields=id,login,fullName,email," +
                "name,jabberAccount,online,avatarUrl,banned,tags(id,name,untagOnResolve," +
                "updateableBy(id,name),visibleFor(name,id),owner(id,login))&amp;\$top=2"
    }

}
