/*
 * Adds table support from the commonmark GFM tables module to a parser and to both the HTML and
 * the text-content renderers, all from one extension object. The block parser builds table nodes,
 * the GFM HTML renderer writes them, and text output goes through TableRemoveMarkupNodeRenderer.
 */
package jetbrains.youtrack.markup.extensions

import jetbrains.youtrack.markup.renderer.TableRemoveMarkupNodeRenderer
import org.commonmark.ext.gfm.tables.internal.TableBlockParser
import org.commonmark.ext.gfm.tables.internal.TableHtmlNodeRenderer
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer
import org.commonmark.renderer.text.TextContentRenderer

class CustomTablesExtension : Parser.ParserExtension, HtmlRenderer.HtmlRendererExtension, TextContentRenderer.TextContentRendererExtension {

    override fun extend(parserBuilder: Parser.Builder) {
        parserBuilder.customBlockParserFactory(TableBlockParser.Factory())
    }

    override fun extend(rendererBuilder: HtmlRenderer.Builder) {
        rendererBuilder.nodeRendererFactory({ context -> TableHtmlNodeRenderer(context) })
    }

    override fun extend(rendererBuilder: TextContentRenderer.Builder) {
        rendererBuilder.nodeRendererFactory({ context -> TableRemoveMarkupNodeRenderer(context) })
    }
}
