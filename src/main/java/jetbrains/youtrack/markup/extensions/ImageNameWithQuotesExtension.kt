/*
 * Repairs image links whose attachment name ends in a quoted part, which Markdown parses as the
 * image title instead. A post-processor visits each Image in the tree. It acts only when the issue
 * from the processing context has attachments and the image has a non-blank title. It then
 * compares attachment names before rewriting the image.
 */
package jetbrains.youtrack.markup.extensions

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.markup.markdownProcessingContext
import jetbrains.youtrack.persistent.attachments

import kotlinx.dnq.query.filter
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.isNotEmpty

import org.commonmark.node.Image
import org.commonmark.node.Node
import org.commonmark.parser.Parser

open class ImageNameWithQuotesExtension : Parser.ParserExtension {
    class ImageNameWithQuotesExtension : AbstractPostProcessor() {

        /**
         * Read from the shared processing context on every access rather than stored in the
         * processor.
         */
        val issue: XdIssue?
            get() = markdownProcessingContext.issue

        override fun process(node: Node): Node {
            node.accept(this)
            return node
        }

        override fun visit(image: Image) {
            if (issue?.attachments.isNotEmpty) {
                if (!image.title.isNullOrBlank()) {
                    tryToFindMatchedAttachment(image)
                }
            }
        }

        private fun tryToFindMatchedAttachment(image: Image) {
            with(issue!!) {
                // Take ![](shot.png "v2"), whose destination is shot.png and title v2. If no
                // attachment is named shot.png but one is named shot.png "v2", the destination
                // becomes that full name and the title is cleared.
                val noMatchedAttachment = attachments.filter { it.name eq image.destination }.isEmpty

                if (noMatchedAttachment) {
                    // The name is rebuilt with a single space and double quotes, so it must match
                    // the attachment name exactly.
                    val nameWithQuotedTitle = attachments.filter { it.name eq image.destination + " \"" + image.title + "\"" }.isNotEmpty

                    if (nameWithQuotedTitle) {
                        image.destination = image.destination + " \"" + image.title + "\""
                        image.title = ""
                    }
                }
            }
        }
    }

    override fun extend(parserBuilder: Parser.Builder) {
        parserBuilder.postProcessor(ImageNameWithQuotesExtension())
    }
}
