/*
 * Hands out per-call builders that turn raw markup or an issue into HTML, a parse tree, plain text
 * or mentioned entities, using either the markdown or the wiki processor. A caller first sets
 * options through the fluent setters and then calls one of the terminal methods, which reads those
 * options and passes them to the chosen processor. Both processors belong to the factory and are
 * shared by every builder, while options live only in each builder. Most terminal methods open a
 * transaction only when no transient session is current; otherwise they run inside the caller's
 * session.
 */
package jetbrains.youtrack.markup

import jetbrains.charisma.service.userProfileService
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.markup.MarkupRender
import jetbrains.youtrack.api.markup.MarkupRenderFactory
import jetbrains.youtrack.api.markup.MentionedEntities
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull
import org.commonmark.node.Node
import org.springframework.stereotype.Component

@Component("markupRenderFactory")
class MarkupProcessorFactoryImpl : MarkupRenderFactory {

    /**
     * Created once per factory and shared by all builders; per-call options reach them as
     * arguments, not as stored state.
     */
    private val wikiRender = WikiProcessor()
    private val markdownRender = MarkdownProcessor()

    override fun createBuilder(): MarkupRender {
        // A new builder per call keeps options set for one render from leaking into another.
        return Builder()
    }

    /**
     * Inner class so its methods can reach the factory's shared processors.
     */
    inner class Builder : MarkupRender {
        /**
         * All flags start false: wiki markup, relative links, noCSS off and stacktraces collapsed
         * until a setter changes them.
         */
        private var noCSS = false
        private var absoluteLinks = false
        private var markdown = false
        private var expandStacktraces = false
        /**
         * Passed to the processors when rendering or parsing text; null is accepted.
         */
        private var contextIssue: XdIssue? = null

        override fun noCSS(): MarkupRender {
            noCSS = true
            return this
        }

        override fun absoluteLinks(): MarkupRender {
            absoluteLinks = true
            return this
        }

        override fun markdown(useMarkdown: Boolean): MarkupRender {
            markdown = useMarkdown
            return this
        }

        override fun contextIssue(issue: XdIssue?): MarkupRender {
            contextIssue = issue
            return this
        }

        override fun expandStacktraces(expand: Boolean): MarkupRender {
            expandStacktraces = expand
            return this
        }

        override fun useSettingFromCurrentUserProfile(): MarkupRender {
            // Overwrites any earlier expandStacktraces(...) value and is overwritten by a later
            // one, so the last call wins.
            expandStacktraces = userProfileService.getDisplayUserProfile(xdLoggedInUserOrNull).isExceptionsExpanded
            return this
        }

        override fun parse(rawText: String): Node {
            // Wiki mode throws IllegalStateException whether or not a transaction is opened, so
            // parsing works only after markdown(true).
            return if (DnqUtils.getCurrentTransientSession() == null) {
                transactional {
                    if (markdown) markdownRender.parse(rawText, contextIssue)
                    else throw IllegalStateException("Wiki doesn't support parsing")
                }
            } else {
                if (markdown) markdownRender.parse(rawText, contextIssue)
                else throw IllegalStateException("Wiki doesn't support parsing")
            }
        }

        override fun render(rawText: String?): String {
            if (rawText == null) {
                // Null input returns an empty string without checking for a session or calling a
                // processor.
                return ""
            }
            return if (DnqUtils.getCurrentTransientSession() == null) {
                transactional {
                    if (markdown) markdownRender.render(rawText, contextIssue, absoluteLinks, noCSS, expandStacktraces)
                    else wikiRender.render(rawText, contextIssue, absoluteLinks, expandStacktraces)
                }
            } else {
                // The wiki processor takes no noCSS argument, so noCSS affects only markdown
                // output.
                if (markdown) markdownRender.render(rawText, contextIssue, absoluteLinks, noCSS, expandStacktraces)
                else wikiRender.render(rawText, contextIssue, absoluteLinks, expandStacktraces)
            }
        }

        override fun render(issue: XdIssue): String {
            return if (DnqUtils.getCurrentTransientSession() == null) {
                transactional {
                    if (markdown) markdownRender.render(issue, absoluteLinks, noCSS, expandStacktraces)
                    else render(issue.description)
                }
            } else {
                if (markdown) markdownRender.render(issue, absoluteLinks, noCSS, expandStacktraces)
                else render(issue.description)
            }
        }

        override fun removeMarkup(rawText: String?): String {
            if (rawText == null) {
                return ""
            }
            return if (DnqUtils.getCurrentTransientSession() == null) {
                transactional {
                    if (markdown) markdownRender.removeMarkup(rawText)
                    else wikiRender.removeMarkup(rawText)
                }
            } else {
                if (markdown) markdownRender.removeMarkup(rawText)
                else wikiRender.removeMarkup(rawText)
            }
        }

        override fun removeMarkup(issue: XdIssue): String {
            return if (DnqUtils.getCurrentTransientSession() == null) {
                transactional {
                    if (markdown) markdownRender.removeMarkup(issue)
                    else removeMarkup(issue.description)
                }
            } else {
                if (markdown) markdownRender.removeMarkup(issue)
                else removeMarkup(issue.description)
            }
        }

        override fun getMentionedEntities(rawText: String?): MentionedEntities {
            // Null or empty text short-circuits to three empty lists; any other text runs inside
            // transactional, even when a session is already current.
            return if (rawText == null || rawText.isEmpty()) {
                MentionedEntities(emptyList(), emptyList(), emptyList())
            } else transactional {
                if (markdown) markdownRender.getMentionedEntities(rawText)
                else wikiRender.getMentionedEntities(rawText)
            }
        }

        // Reuses the current transient session if there is one, otherwise opens a new transaction
        private inline fun <R> smartTransactional(crossinline block: () -> R): R {
            return if (DnqUtils.getCurrentTransientSession() == null) {
                transactional { block() }
            } else {
                block()
            }
        }
    }
}
