/*
 * Returns the sample URI that reads group 3-2 with its name, count and team fields.
 */
package jetbrains.charisma.restdoc

internal object GroupGetSampleUri : () -> String {

    override fun invoke(): String = "https://example.myjetbrains.com/youtrack/api/groups/3-2?fields=id," +
            "name,ringId,usersCount,teamForProject(name,shortName)"

}
