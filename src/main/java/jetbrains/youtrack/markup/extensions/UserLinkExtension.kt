/*
 * Turns @login mentions in Markdown text into user link nodes and registers the HTML renderer
 * factory for entity links. The parser runs UserLinkPostProcessor over Text nodes that are not
 * inside a Link. Its regex extractor finds mention candidates and rejects those glued to a
 * preceding word. replacementOf then looks up the user and returns either a UserLink labelled with
 * the full name or plain text, together with how far the match was consumed.
 */
package jetbrains.youtrack.markup.extensions

import java.util.regex.Pattern

import jetbrains.charisma.service.userFilterService
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.markup.renderer.EntityLinkRenderer

import org.commonmark.node.Link
import org.commonmark.node.Node
import org.commonmark.node.Text
import org.commonmark.parser.Parser
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.html.HtmlNodeRendererContext
import org.commonmark.renderer.html.HtmlRenderer

class UserLinkExtension : Parser.ParserExtension, HtmlRenderer.HtmlRendererExtension {
    override fun extend(parserBuilder: Parser.Builder) {
        parserBuilder.postProcessor(UserLinkPostProcessor())
    }

    override fun extend(rendererBuilder: HtmlRenderer.Builder) {
        rendererBuilder.nodeRendererFactory { context -> EntityLinkRenderer(context) }
    }

    class UserLinkPostProcessor : RegexpLinkPostProcessor() {
        companion object {
            private val pattern = Pattern.compile("\\\\?([@])(([\\p{IsAlphabetic}0-9]|[+.|\\-=@_]){2,40})")
        }

        override val extractor = object : RegexpExtractor(pattern, 2) {
            // A mention must not directly follow a letter, a digit or '*'
            override fun isApplicableMatchPosition(start: Int, end: Int, inputText: String): Boolean {
                // At offset 0 there is no preceding character, so the mention is always allowed.
                if (start == 0) {
                    return true
                }

                val prevChar = symbolAtPosition(start - 1, inputText)
                if (prevChar != null) {
                    if (prevChar.isLetterOrDigit() || prevChar == '*') {
                        return false
                    }
                }

                return true
            }

            private fun symbolAtPosition(symbolPosition: Int, text: String): Char? =
                    if (symbolPosition >= text.length) null else text[symbolPosition]
        }

        override fun replacementOf(result: RegexpExtractionResult): AbstractPostProcessor.ReplacementResult {
            val login = result.extracted
            // The matched text is greedy and may include trailing punctuation such as '.', so the
            // found user's login can be shorter than it.
            val referencedUser = login.let { userFilterService.searchGreedyByLogin(it) }
            val linkNode: Node
            val last: Int
            // For an escaped or unknown mention the output is '@' plus the login without any
            // backslash, and the whole match is consumed.
            if (referencedUser == null || isMentionEscaped(result)) {
                linkNode = Text("@" + login)
                last = result.end
            } else {
                linkNode = createUserNode(referencedUser!!)
                // the found login may be shorter than the matched text; the rest stays as plain text
                last = result.end - (login.length - referencedUser!!.login.length)
            }
            return ReplacementResult(last, linkNode)
        }

        private fun isMentionEscaped(result: RegexpExtractionResult): Boolean {
            return result.source[result.start] == '\\'
        }

        private fun createUserNode(user: XdUser): Node {
            val link = UserLink(user)
            // The visible label is the user's full name, not the login that was typed.
            link.appendChild(Text("@" + user.fullName))
            return link
        }

        override fun visit(text: Text) {
            // Text already inside a link is skipped so that links are never nested.
            if (text.parent !is Link) {
                linkify(text)
            }
        }
    }
}
