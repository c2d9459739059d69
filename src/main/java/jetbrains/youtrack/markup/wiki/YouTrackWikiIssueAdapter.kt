/*
 * Wraps an XdIssue for the wiki markup layer, delegating id, readable id, summary, URL and
 * resolved state directly to it.
 */
package jetbrains.youtrack.markup.wiki

import jetbrains.charisma.wiki.WikiIssueAdapter
import jetbrains.youtrack.core.persistent.issue.XdIssue

class YouTrackWikiIssueAdapter(val issue: XdIssue) : WikiIssueAdapter {
    override fun getId(): String {
        return issue.xdId
    }

    override fun getIdReadable(): String {
        return issue.idReadable
    }

    override fun getSummary(): String? {
        return issue.summary
    }

    override fun getUrl(absolute: Boolean): String {
        // The flag is inverted here, so absolute = true asks the issue for a non-local URL.
        return issue.getUrl(!absolute)
    }

    override fun isResolved(): Boolean {
        return issue.isResolved
    }

}
