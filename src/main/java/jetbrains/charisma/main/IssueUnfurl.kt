/*
 * Writes a minimal HTML page for an issue that holds only Open Graph and description meta tags,
 * which is the data link previews read. The create method gathers the URL, title, application name
 * and description from the issue and the central manager, then builds an instance. The shared
 * CONTENTS template mixes fixed markup with dyn blocks that read those fields from the instance
 * being written. Output goes through StaticContentWriter to the given AsyncContext and
 * ServletOutputStream.
 */
package jetbrains.charisma.main

import javax.servlet.AsyncContext
import javax.servlet.ServletOutputStream
import jetbrains.charisma.persistent.issue.highlight.IssueFieldsDecorator
import jetbrains.charisma.staticContent.StaticContentWriter
import jetbrains.charisma.staticContent.staticContent
import jetbrains.youtrack.config.centralManager
import jetbrains.youtrack.core.persistent.issue.XdIssue

class IssueUnfurl private constructor(async: AsyncContext, out: ServletOutputStream,
                                      val url: String,
                                      val title: String,
                                      val siteName: String,
                                      val description: String) : StaticContentWriter<IssueUnfurl>(async, out, CONTENTS) {
    companion object {

        /**
         * The constructor is private, so create is the only way in, and it reads every field up
         * front before any writing starts.
         */
        fun create(async: AsyncContext, out: ServletOutputStream, issue: XdIssue): IssueUnfurl {
            val url = issue.getUrl()
            val title = issue.title
            val siteName = centralManager.applicationName
            val description: String = IssueFieldsDecorator.getUnfurlDescription(issue)
            return IssueUnfurl(async, out, url, title, siteName, description)
        }

        /**
         * Built once per class and shared by all instances; the static strings carry the quotes
         * around each dyn value.
         */
        private val CONTENTS = staticContent<IssueUnfurl> {
            str("""<!DOCTYPE html><html lang="en"><head><meta charset="UTF-8"><title>YouTrack issue</title>""")
            str("""
    <meta property="og:type" content="article"/>""")
            str("""
    <meta property="og:url" content="""")
            dyn { url }
            str(""""/>
    <meta property="og:title" content="""")
            dyn { title }
            str(""""/>
    <meta property="og:site_name" content="""")
            dyn { siteName }
            str(""""/>
    <meta property="og:description" content="""")
            dyn { description }
            str(""""/>
    <meta name="description" content="""")
            // The same description fills both og:description and the standard description meta
            // tag.
            dyn { description }
            str(""""/>
</head><body></body></html>
""")
        }
    }
}
