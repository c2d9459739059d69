/*
 * Keeps Markdown render options in thread-local properties, so renders on different threads do not
 * see each other's settings. execute assigns the options and runs the lambda. In a finally block
 * it then clears issue, absoluteUrls, expandStacktraces and checkboxCounter, even if the lambda
 * throws.
 */
package jetbrains.youtrack.markup

import jetbrains.charisma.main.threadLocal
import jetbrains.youtrack.core.persistent.issue.XdIssue

import org.springframework.stereotype.Component

@Component
class MarkdownProcessingContext {
    var issue: XdIssue? by threadLocal(null)
        private set
    var absoluteUrls by threadLocal(false)
        private set
    var noJs: Boolean by threadLocal(false)
        private set
    var noCss: Boolean by threadLocal(false)
        private set
    var expandStacktraces: Boolean by threadLocal(false)
        private set
    /**
     * Writable from the module, unlike the other properties; execute resets it to 0 when it
     * finishes.
     */
    var checkboxCounter: Int? by threadLocal(0)
        internal set

    fun <T> execute(
        issue: XdIssue?,
        absoluteUrls: Boolean,
        noCSS: Boolean,
        expandStacktraces: Boolean,
        lambda: () -> T
    ): T {
        try {
            this.issue = issue;
            this.absoluteUrls = absoluteUrls;
            this.noCss = noCSS
            this.expandStacktraces = expandStacktraces
            return lambda();
        } finally {
            this.issue = null;
            this.absoluteUrls = false;
            this.expandStacktraces = false;
            this.checkboxCounter = 0;
        }
    }
}
