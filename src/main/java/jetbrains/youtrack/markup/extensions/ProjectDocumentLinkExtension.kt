/*
 * Finds issue and article ids in plain markdown text with an ANTLR lexer and replaces each one
 * that resolves to an existing issue or article with a link node whose text is the id. The
 * extension plugs into both the parser, as a post-processor, and the HTML renderer, where
 * EntityLinkRenderer turns those link nodes into markup. The post-processor shares one extractor
 * that creates a fresh lexer per text, so no state carries between calls. The extractor keeps only
 * tokens that are not glued to following letters or digits and leaves resolution to replacementOf.
 */
package jetbrains.youtrack.markup.extensions

import java.util.LinkedList

import jetbrains.youtrack.api.service.issueByIdProvider
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.markup.renderer.EntityLinkRenderer

import org.antlr.v4.runtime.ANTLRInputStream
import org.antlr.v4.runtime.Token
import org.commonmark.node.Link
import org.commonmark.node.Text
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

class ProjectDocumentLinkExtension : Parser.ParserExtension, HtmlRenderer.HtmlRendererExtension {
    override fun extend(parserBuilder: Parser.Builder) {
        parserBuilder.postProcessor(DocumentLinkPostProcessor())
    }

    override fun extend(rendererBuilder: HtmlRenderer.Builder) {
        // A new EntityLinkRenderer is built for each rendering context.
        rendererBuilder.nodeRendererFactory { context -> EntityLinkRenderer(context) }
    }

    class DocumentLinkPostProcessor : RegexpLinkPostProcessor() {
        override val extractor: GroupedPatternExtractor = patternExtractor

        companion object {
            private val patternExtractor = object : GroupedPatternExtractor {
                override fun extract(text: String): List<RegexpExtractionResult> {
                    val lexer = IssuesAndArticlesLexer(ANTLRInputStream(text))
                    // Drops the default listeners so unrecognized input does not produce console
                    // error reports.
                    lexer.removeErrorListeners()
                    var token = lexer.nextToken()
                    val result = LinkedList<RegexpExtractionResult>()
                    while (token.type != Token.EOF) {
                        // lexer token types 1 and 2 are the issue and article ids
                        if (token.type == 1 || token.type == 2) {
                            // stopIndex is inclusive, so stopIndex + 1 is the index just past the
                            // token and also the exclusive end stored in the result.
                            if(isApplicableMatchPosition(token.stopIndex + 1, text)) {
                                result.add(RegexpExtractionResult(text, token.text, token.startIndex, token.stopIndex + 1))
                            }
                        }
                        token = lexer.nextToken()
                    }
                    return result
                }

                // Rejects a match followed by a letter or digit, or by a dot and then a letter or
                // digit. "ABC-12x" and "ABC-12.5" are rejected, while "ABC-12." and "ABC-12, and"
                // keep their match.
                private fun isApplicableMatchPosition(end: Int, inputText: String): Boolean {
                    val nextChar = symbolAtPosition(end, inputText)
                    if (nextChar != null) {
                        if(Character.isLetterOrDigit(nextChar)) {
                            return false
                        } else if(nextChar == '.') {
                            val nextNextChar = symbolAtPosition(end + 1, inputText)
                            if (nextNextChar != null && Character.isLetterOrDigit(nextNextChar)) {
                                return false
                            }
                            return true
                        }
                    }
                    return true
                }

                private fun symbolAtPosition(symbolPosition: Int, text: String): Char? {
                    // Null past the end of the text, so a token at the very end is always
                    // accepted.
                    return if (symbolPosition >= text.length) null else text[symbolPosition]
                }
            }
        }

        override fun visit(text: Text) {
            // Text already inside a Link is left alone, so ids in existing link labels are not
            // nested into another link.
            if (text.parent !is Link) {
                linkify(text)
            }
        }

        override fun replacementOf(result: RegexpExtractionResult): ReplacementResult {
            val id = result.extracted
            // Exactly one hyphen means an issue id, e.g. "ABC-12" splits into 2 parts. Any other
            // count goes to article lookup.
            if (id.split("-").size == 2) {
                val issue = issueByIdProvider.getIssueById(result.extracted)
                if (issue != null) {
                    return ReplacementResult(result.end, IssueLink(issue).apply { appendChild(Text(id)) })
                }
                // For an unknown id, emits only its first character as text, with a position one
                // past the match start rather than its end.
                return ReplacementResult(result.start + 1, Text(id.substring(0, 1)))
            } else {
                val article = XdArticle.findByReadableId(id)
                if (article != null) {
                    return ReplacementResult(result.end, ArticleLink(article).apply { appendChild(Text(id)) })
                }
                // Same fallback as for an unknown issue id, applied when no article has this
                // readable id.
                return ReplacementResult(result.start + 1, Text(id.substring(0, 1)))
            }
        }
    }
}
