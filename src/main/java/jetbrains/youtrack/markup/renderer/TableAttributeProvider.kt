/*
 * Adds class wiki-tbl to table blocks and wiki-tbl-td to table cells, replacing any class set
 * earlier, and leaves every other node's attributes unchanged.
 */
package jetbrains.youtrack.markup.renderer

import org.commonmark.ext.gfm.tables.TableBlock
import org.commonmark.ext.gfm.tables.TableCell
import org.commonmark.node.Node
import org.commonmark.renderer.html.AttributeProvider

class TableAttributeProvider : AttributeProvider {
    override fun setAttributes(node: Node, tagName: String, attributes: MutableMap<String, String>) {
        when (node) {
            is TableBlock -> attributes.put("class", "wiki-tbl")
            is TableCell -> attributes.put("class", "wiki-tbl-td")
        }
    }
}
