/*
 * Text replacement helpers that the providers pass in as rename handlers.
 */
@file:JvmName("MentionsIssuesProviderKt")

package jetbrains.charisma.parser

internal fun String.replaceLogin(oldLogin: String, currentLogin: String): String {
    return replace("@" + oldLogin, "@" + currentLogin, false)
}

internal fun String.replaceId(oldId: String, currentId: String): String {
    // For example, with oldId "ABC-1", the text "see abc-1, ABC-12" becomes "see X, ABC-12",
    // because no word boundary falls between 1 and 2.
    return replace(
            Regex("(?i)\\b" + oldId + "\\b"), currentId)
}
