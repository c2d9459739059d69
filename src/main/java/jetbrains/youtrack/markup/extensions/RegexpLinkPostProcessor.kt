/*
 * Walks the parsed tree and splits a Text node around regex matches. linkify takes the matches
 * from extractor and keeps the text between them as plain Text nodes. It asks replacementOf for
 * one node per match and finally removes the original node. Subclasses decide which Text nodes get
 * linkified.
 */
package jetbrains.youtrack.markup.extensions

import org.commonmark.node.Node
import org.commonmark.node.Text
import org.commonmark.node.Visitor

abstract class RegexpLinkPostProcessor : AbstractPostProcessor() {

    override fun process(node: Node): Node {
        node.accept(this as Visitor)
        return node
    }

    abstract fun replacementOf(result: RegexpExtractionResult): ReplacementResult
    abstract val extractor: GroupedPatternExtractor

    protected fun linkify(text: Text) {
        val literal = text.literal
        val compiledExtractor = extractor
        val extractionResult = compiledExtractor.extract(literal)
        var lastNode: Node = text
        var last = 0
        for (extraction in extractionResult) {
            if (extraction.end != last && extraction.start != last) {
                lastNode = Text(literal.substring(last, extraction.start)).insertNode(lastNode)
            }

            val result = replacementOf(extraction)
            // Resuming at the replacement's lastProcessedIndex lets a replacement consume more or
            // less than the raw match.
            last = result.lastProcessedIndex
            lastNode = result.resultNode.insertNode(lastNode)
        }

        if (last != literal.length) {
            Text(literal.substring(last)).insertNode(lastNode)
        }

        // Unlinking comes last because every new node is placed relative to this one.
        text.unlink()
    }
}
