/*
 * Turns markdown links and images whose targets name an attachment of the current issue, or of the
 * logged-in user's comment draft on it, into link, image or video nodes after parsing. The
 * extension registers two post-processors. Each one builds its regex from the current attachment
 * names whenever its extractor is read, so the same parser follows whatever issue the markdown
 * processing context holds. The image processor reuses the link regex with a leading "!" and
 * differs only in the node it builds. A matcher-based extractor carries the alt text, file name
 * and optional title groups to the replacement step.
 */
package jetbrains.youtrack.markup.extensions

import java.util.regex.Matcher
import java.util.regex.Pattern

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull
import jetbrains.youtrack.markup.markdownProcessingContext
import jetbrains.youtrack.persistent.XdDraftComment
import jetbrains.youtrack.persistent.attachments
import jetbrains.youtrack.persistent.findCommentDraft

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.isNotEmpty

import org.commonmark.node.Image
import org.commonmark.node.Link
import org.commonmark.node.Text
import org.commonmark.parser.Parser

class IssueAttachmentExtension : Parser.ParserExtension {
    companion object {
        /**
         * Cap on how many attachment names go into one pattern. Names are counted across issue and
         * draft before duplicates are dropped, and names beyond the cap are not linked.
         */
        const val ISSUE_MAX_ATTACHMENTS_THRESHOLD = 100
    }

    override fun extend(parserBuilder: Parser.Builder) {
        // Registered before the link processor, so "![alt](file)" is handled as a whole before the
        // plain link pattern could match its bracketed tail.
        parserBuilder.postProcessor(ImagePostProcessor())

        parserBuilder.postProcessor(LinkPostProcessor())
    }

    class ImagePostProcessor : LinkPostProcessor() {
        override val pattern: String
            get() = "!" + super.pattern

        override fun replacementOf(result : RegexpExtractionResult): ReplacementResult {
            // Relies on the extractor inherited from LinkPostProcessor, which always yields
            // IssueAttachmentExtractionResult.
            val attachmentResult = result as IssueAttachmentExtractionResult
            if (VideoNode.looksLikeVideo(attachmentResult.fileName)) {
                return ReplacementResult(result.end, VideoNode(attachmentResult.fileName, attachmentResult.fileName))
            } else {
                // The title group keeps its leading space and quotes, e.g. ` "Logo"`, which
                // removeQuotes reduces to `Logo`. Alt text becomes a child text node only when it
                // is not blank.
                return ReplacementResult(result.end, Image(attachmentResult.fileName, removeQuotes(attachmentResult.title)).apply {
                    if (!attachmentResult.alt.isNullOrBlank()) {
                        appendChild(Text(removeQuotes(attachmentResult.alt)))
                    }
                })
            }
        }
    }

    open class LinkPostProcessor : RegexpLinkPostProcessor() {
        val issue: XdIssue?
            get() = markdownProcessingContext.issue

        /**
         * Null when the context has no issue or nobody is logged in.
         */
        private val commentDraft: XdDraftComment?
            get() {
                val currentIssue = issue ?: return null
                val user = xdLoggedInUserOrNull ?: return null
                return currentIssue.findCommentDraft(user)
            }

        override fun visit(text: Text) {
            // Skips scanning entirely when neither the issue nor the draft has attachments, so no
            // pattern is built from an empty name list.
            if (issue?.attachments.isNotEmpty() || (commentDraft?.attachments?.isNotEmpty() ?: false)) {
                linkify(text)
            }
        }

        // Markdown link whose target is one of the issue or draft attachment names
        open val pattern: String
            get() {
                // Draft attachments follow the issue's own. Each name is regex-quoted so dots or
                // brackets in file names match literally, and toSet keeps first-seen order.
                val attachmentNames = (issue!!.attachments.asSequence() + (commentDraft?.attachments?.asSequence() ?: emptySequence()))
                        .take(ISSUE_MAX_ATTACHMENTS_THRESHOLD)
                        .map { Pattern.quote(it.name) }
                        .toSet()
                // Group 1 is the alt text, group 2 the file name, and group 3 the optional quoted
                // title with its leading space.
                return """\[([^\n]*?)]\((${attachmentNames.joinToString(separator = "|")})( "[^!\n"]*")?\)"""
            }

        override val extractor: RegexpExtractor
            get() {
                // Compiled anew on every read, so the alternation always reflects the current
                // context's attachments.
                val compiledPattern = Pattern.compile(pattern)
                return IssueAttachmentRegexpExtractor(compiledPattern)
            }

        override fun replacementOf(result: RegexpExtractionResult): ReplacementResult {
            result as IssueAttachmentExtractionResult
            return ReplacementResult(result.end, Link(result.fileName, removeQuotes(result.title)).apply {
                if (!result.alt.isNullOrBlank()) {
                    appendChild(Text(removeQuotes(result.alt)))
                }
            })
        }

        /**
         * Strips one leading space-plus-quote and one trailing quote. Text without them passes
         * through unchanged, and null stays null.
         */
        fun removeQuotes(line: String?): String? {
            return line?.removePrefix(""" """")?.removeSuffix(""""""")
        }

    }

    class IssueAttachmentRegexpExtractor(pattern: Pattern, groupIndex: Int = 0) : RegexpExtractor(pattern, groupIndex) {
        override fun extractFromMatcher(source: String, matcher: Matcher): IssueAttachmentExtractionResult {
            val alt = matcher.group(1)
            val fileName = matcher.group(2)
            val title = matcher.group(3)
            // groupIndex defaults to 0, so the extracted text is the whole match, brackets
            // included.
            val extracted = matcher.group(groupIndex)
            return IssueAttachmentExtractionResult(source, extracted, matcher.start(), matcher.end(), fileName, alt, title)
        }
    }

    class IssueAttachmentExtractionResult(source: String, extracted: String, startIndex: Int, endIndex: Int,
                                          val fileName: String, val alt: String? = null, val title: String? = null) : RegexpExtractionResult(source, extracted, startIndex, endIndex)
}
