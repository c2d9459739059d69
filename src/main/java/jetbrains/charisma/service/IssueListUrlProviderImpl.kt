/*
 * Builds issue-list URLs: either the plain list under the context path or a folder's own issues
 * URL, with an optional query appended as a URL-encoded q parameter.
 */
package jetbrains.charisma.service

import java.net.URLEncoder
import jetbrains.charisma.persistent.IssueFolder
import jetbrains.charisma.persistent.issueFolders.issueFoldersMapping
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component(value = "issueListUrlProvider")
class IssueListUrlProviderImpl : IssueListUrlProvider {

    @Autowired
    lateinit var localeService: YoutrackLocationService

    override fun getUrl(query: String?): String {
        val builder = StringBuilder("${localeService.contextPath}/issues")
        // A null or empty query yields just contextPath/issues with no q parameter.
        if (query == null || query.isEmpty()) {
            return builder.toString()
        }

        builder.append("?q=")
        builder.append(URLEncoder.encode(query, "UTF-8"))
        return builder.toString()
    }

    override fun getUrl(query: String?, folder: XdIssueFolder?): String {
        if (folder == null) {
            return getUrl(query)
        }

        val f: IssueFolder = issueFoldersMapping.wrap(folder.entity)
        // Only null skips the parameter on this path, so an empty query still produces a trailing
        // "?q=".
        if (query == null) {
            return f.issuesUrl
        }

        return "${f.issuesUrl}?q=${URLEncoder.encode(query, "UTF-8")}"
    }
}
