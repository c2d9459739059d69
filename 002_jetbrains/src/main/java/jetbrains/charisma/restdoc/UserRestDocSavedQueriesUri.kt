package jetbrains.charisma.restdoc

import kotlin.jvm.functions.Function0

object UserRestDocSavedQueriesUri : Function0<Any?> {
    override fun invoke(): Any? {
        // In the query, & is written as the HTML entity &amp; and the backslash keeps Kotlin from
        // reading $top as a template.
        return "https://example.myjetbrains.com/youtrack/api/users/1-2/savedQueries?fields=query,id,name,visibleFor(id,name),isUpdateable,owner(id,name)&amp;\$top=3"
    }
}
