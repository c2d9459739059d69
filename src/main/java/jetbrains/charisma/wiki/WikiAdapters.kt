package jetbrains.charisma.wiki

/**
 * What the wiki renderer asks the application: issues, users and attachments by the names the
 * text gives, and the URLs of issue lists and commits.
 */
interface WikiAppContextProvider {
    fun isRtlEnabled(): Boolean

    fun getIssueListUrlUrl(query: String?): String

    fun getIssueById(id: String?): WikiIssueAdapter?

    fun getUserByLogin(login: String): WikiUserAdapter?

    fun getAttachmentByName(issue: WikiIssueAdapter?, name: String?): WikiAttachmentAdapter?

    fun getVcsLink(issue: WikiIssueAdapter?, hash: String?): String?
}

interface WikiIssueAdapter {
    fun getId(): String

    fun getIdReadable(): String

    fun getSummary(): String?

    fun getUrl(absolute: Boolean): String

    fun isResolved(): Boolean
}

interface WikiUserAdapter {
    fun getId(): String

    fun getProfileUrl(absolute: Boolean): String

    fun getLogin(): String

    fun getFullName(): String?

    /**
     * Whether the current user may see this user.
     */
    fun isAccessible(): Boolean
}

interface WikiAttachmentAdapter {
    fun getUrl(fromWorkflow: Boolean): String
}
