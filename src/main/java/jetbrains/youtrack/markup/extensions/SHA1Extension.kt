/*
 * Registers a parser post-processor that turns 40-character hex strings into commit links, plus a
 * renderer factory for those link nodes. The post-processor acts on a Text node only when the
 * processing context has an issue, the node is not directly inside a Link, and the VCS links
 * provider handles that issue. linkify then splits the node, and replacementOf wraps each hash in
 * a CommitLink whose visible text is the hash itself.
 */
package jetbrains.youtrack.markup.extensions

import java.util.regex.Pattern

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.vcs.IssueVcsChangesLinksProvider
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.markup.markdownProcessingContext
import jetbrains.youtrack.markup.renderer.EntityLinkRenderer

import org.commonmark.node.Link
import org.commonmark.node.Text
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

open class SHA1Extension : Parser.ParserExtension, HtmlRenderer.HtmlRendererExtension {
    override fun extend(parserBuilder: Parser.Builder) {
        parserBuilder.postProcessor(SHA1PostProcessor())
    }

    override fun extend(rendererBuilder: HtmlRenderer.Builder) {
        rendererBuilder.nodeRendererFactory { context -> EntityLinkRenderer(context) }
    }

    class SHA1PostProcessor : RegexpLinkPostProcessor() {
        companion object {
            private val pattern = Pattern.compile("[a-fA-F0-9]{40}")
        }

        override val extractor = object : RegexpExtractor(pattern) {
            // a hash glued to a preceding letter or digit is not a standalone commit id
            override fun isApplicableMatchPosition(start: Int, end: Int, inputText: String): Boolean {
                if (start == 0) {
                    return true
                }

                val prevChar = symbolAtPosition(start - 1, inputText) ?: return true

                // For example, in "x" followed by 40 hex digits the match starts at 1 and the
                // preceding "x" is a letter, so the match is skipped; a preceding space or colon
                // is accepted.
                if (Character.isLetterOrDigit(prevChar)) {
                    return false
                }

                return true
            }

            private fun symbolAtPosition(symbolPosition: Int, text: String): Char? {
                if (symbolPosition >= text.length) {
                    return null
                }

                return text[symbolPosition]
            }

        }

        val issue: XdIssue?
            get() = markdownProcessingContext.issue

        private val issueVcsChangesLinksProvider: IssueVcsChangesLinksProvider
            get() = ServiceLocator.getBean("issueVcsChangesLinksProvider") as IssueVcsChangesLinksProvider


        override fun visit(text: Text) {
            // The cheap pattern check runs before the service lookup, so Text nodes without any
            // hash never reach it.
            if (issue != null && text.parent !is Link && pattern.matcher(text.literal).find()) {
                val issueVcsChangesLinksProvider = this.issueVcsChangesLinksProvider
                if (issueVcsChangesLinksProvider.hasProcessor(issue!!)) {
                    linkify(text)
                }

            }
        }



        override fun replacementOf(result: RegexpExtractionResult): ReplacementResult {
            val end = result.end

            val node = CommitLink(result.extracted)
            node.appendChild(Text(result.extracted))
            // Resuming right after the match leaves the following text for linkify to keep as
            // plain Text.
            return ReplacementResult(end, node)
        }
    }

}
