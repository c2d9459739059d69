package jetbrains.charisma.restdoc


object UserRestDocSavedQueriesUri : Function0<String> {
    override fun invoke(): String {
        // In the query, & is written as the HTML entity &amp; and the backslash keeps Kotlin from
        // reading $top as a template.
        return "https://example.myjetbrains.com/youtrack/api/users/1-2/savedQueries?fields=query,id,name,visibleFor(id,name),isUpdateable,owner(id,name)&amp;\$top=3"
    }
}
