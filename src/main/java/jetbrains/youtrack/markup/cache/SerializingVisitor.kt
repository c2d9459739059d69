/*
 * Turns a commonmark node tree into one string that records each visited node's type, the data a
 * per-type serializer gives for it, and its nesting. Each visit method writes the node's runtime
 * class name, then the output of the serializer looked up in NodeSerializers by that node's class
 * inside parentheses, and then calls visitChildren, which wraps the children's own output in a
 * second pair of parentheses. Control moves depth-first through the tree, and every node appends
 * to the one StringBuilder the instance owns, so result is read after the root's accept returns.
 * Custom blocks and custom nodes of unlisted types raise IllegalAccessException.
 */
package jetbrains.youtrack.markup.cache

import jetbrains.youtrack.markup.extensions.ArticleLink
import jetbrains.youtrack.markup.extensions.CheckboxListNode
import jetbrains.youtrack.markup.extensions.CheckboxNode
import jetbrains.youtrack.markup.extensions.CommitLink
import jetbrains.youtrack.markup.extensions.ExceptionFilePath
import jetbrains.youtrack.markup.extensions.ExceptionLinePrefix
import jetbrains.youtrack.markup.extensions.GoogleDocumentNode
import jetbrains.youtrack.markup.extensions.IssueLink
import jetbrains.youtrack.markup.extensions.StacktraceNode
import jetbrains.youtrack.markup.extensions.UserLink

import org.commonmark.ext.gfm.strikethrough.Strikethrough
import org.commonmark.ext.gfm.tables.TableBlock
import org.commonmark.ext.gfm.tables.TableBody
import org.commonmark.ext.gfm.tables.TableCell
import org.commonmark.ext.gfm.tables.TableHead
import org.commonmark.ext.gfm.tables.TableRow
import org.commonmark.ext.image.attributes.ImageAttributes
import org.commonmark.node.AbstractVisitor
import org.commonmark.node.BlockQuote
import org.commonmark.node.BulletList
import org.commonmark.node.Code
import org.commonmark.node.CustomBlock
import org.commonmark.node.CustomNode
import org.commonmark.node.Document
import org.commonmark.node.Emphasis
import org.commonmark.node.FencedCodeBlock
import org.commonmark.node.HardLineBreak
import org.commonmark.node.Heading
import org.commonmark.node.HtmlBlock
import org.commonmark.node.HtmlInline
import org.commonmark.node.Image
import org.commonmark.node.IndentedCodeBlock
import org.commonmark.node.Link
import org.commonmark.node.LinkReferenceDefinition
import org.commonmark.node.ListItem
import org.commonmark.node.Node
import org.commonmark.node.OrderedList
import org.commonmark.node.Paragraph
import org.commonmark.node.SoftLineBreak
import org.commonmark.node.StrongEmphasis
import org.commonmark.node.Text
import org.commonmark.node.ThematicBreak

/**
 * Accepting a Document that holds one paragraph with one text node yields
 * Document(d)(Paragraph(p)(Text(t)())), where d, p and t are what the registered serializers
 * return; a leaf still gets an empty pair of parentheses.
 */
class SerializingVisitor : AbstractVisitor() {
    /**
     * Shared by all visit methods and never cleared, so a second accept on the same instance
     * appends after the first tree's text rather than replacing it.
     */
    private val writer = StringBuilder()

    /**
     * Builds a new String from everything written so far on each read; reading during a walk gives
     * a prefix whose parentheses are not yet balanced.
     */
    val result: String
        get() = writer.toString()

    /**
     * Replaces the superclass walk so that the children of every node are bracketed even when
     * there are none, which keeps parentheses balanced and lets the nesting be read back from the
     * text.
     */
    override fun visitChildren(parent: Node) {
        writer.append("(")

        var node = parent.firstChild
        while (node != null) {
            // Taking the successor before accept keeps the loop going even if visiting a node
            // detaches it from its siblings.
            val next = node.next
            node.accept(this)
            node = next
        }
        writer.append(")")
    }

    override fun visit(blockQuote: BlockQuote) {
        writer.append("BlockQuote(")
        // The lookup uses the exact KClass. If no serializer is registered, the safe call gives
        // null and StringBuilder.append writes the four characters null, so the output keeps its
        // shape.
        writer.append(NodeSerializers[BlockQuote::class]?.serialize(blockQuote))
        writer.append(")")
        visitChildren(blockQuote)
    }

    override fun visit(bulletList: BulletList) {
        // simpleName of the runtime class is written, so a CheckboxListNode shows its own name
        // here while an ordinary list shows BulletList.
        writer.append("${bulletList::class.simpleName}(")
        // A CheckboxListNode uses its own serializer, and any other bullet list falls back to the
        // BulletList one.
        writer.append(
                when (bulletList) {
                    is CheckboxListNode -> NodeSerializers[CheckboxListNode::class]?.serialize(bulletList)
                    else -> NodeSerializers[BulletList::class]?.serialize(bulletList)
                })
        writer.append(")")
        visitChildren(bulletList)
    }

    override fun visit(code: Code) {
        writer.append("Code(")
        writer.append(NodeSerializers[Code::class]?.serialize(code))
        writer.append(")")
        visitChildren(code)
    }

    override fun visit(document: Document) {
        writer.append("Document(")
        writer.append(NodeSerializers[Document::class]?.serialize((document)))
        writer.append(")")
        visitChildren(document)
    }

    override fun visit(emphasis: Emphasis) {
        writer.append("Emphasis(")
        writer.append(NodeSerializers[Emphasis::class]?.serialize(emphasis))
        writer.append(")")
        visitChildren(emphasis)
    }

    override fun visit(fencedCodeBlock: FencedCodeBlock) {
        writer.append("FencedCodeBlock(")
        writer.append(NodeSerializers[FencedCodeBlock::class]?.serialize(fencedCodeBlock))
        writer.append(")")
        visitChildren(fencedCodeBlock)
    }

    override fun visit(hardLineBreak: HardLineBreak) {
        writer.append("HardLineBreak(")
        writer.append(NodeSerializers[HardLineBreak::class]?.serialize(hardLineBreak))
        writer.append(")")
        visitChildren(hardLineBreak)
    }

    override fun visit(heading: Heading) {
        writer.append("Heading(")
        writer.append(NodeSerializers[Heading::class]?.serialize(heading))
        writer.append(")")
        visitChildren(heading)
    }

    override fun visit(thematicBreak: ThematicBreak) {
        writer.append("ThematicBreak(")
        writer.append(NodeSerializers[ThematicBreak::class]?.serialize(thematicBreak))
        writer.append(")")
        visitChildren(thematicBreak)
    }

    override fun visit(htmlInline: HtmlInline) {
        writer.append("HtmlInline(")
        writer.append(NodeSerializers[HtmlInline::class]?.serialize(htmlInline))
        writer.append(")")
        visitChildren(htmlInline)
    }

    override fun visit(htmlBlock: HtmlBlock) {
        writer.append("HtmlBlock(")
        writer.append(NodeSerializers[HtmlBlock::class]?.serialize(htmlBlock))
        writer.append(")")
        visitChildren(htmlBlock)
    }

    override fun visit(indentedCodeBlock: IndentedCodeBlock) {
        writer.append("IndentedCodeBlock(")
        writer.append(NodeSerializers[IndentedCodeBlock::class]?.serialize(indentedCodeBlock))
        writer.append(")")
        visitChildren(indentedCodeBlock)
    }

    override fun visit(link: Link) {
        // Each Link subclass gets its own name and serializer. The branches are tested top to
        // bottom, so the first matching type decides which serializer runs.
        writer.append("${link::class.simpleName}(")
        writer.append(
                when (link) {
                    is ArticleLink -> NodeSerializers[ArticleLink::class]?.serialize(link)
                    is CommitLink -> NodeSerializers[CommitLink::class]?.serialize(link)
                    is IssueLink -> NodeSerializers[IssueLink::class]?.serialize(link)
                    is UserLink -> NodeSerializers[UserLink::class]?.serialize(link)
                    else -> NodeSerializers[Link::class]?.serialize(link)
                })
        writer.append(")")
        visitChildren(link)
    }

    override fun visit(listItem: ListItem) {
        writer.append("ListItem(")
        writer.append(NodeSerializers[ListItem::class]?.serialize((listItem)))
        writer.append(")")
        visitChildren(listItem)
    }

    override fun visit(orderedList: OrderedList) {
        writer.append("OrderedList(")
        writer.append(NodeSerializers[OrderedList::class]?.serialize(orderedList))
        writer.append(")")
        visitChildren(orderedList)
    }

    override fun visit(paragraph: Paragraph) {
        writer.append("Paragraph(")
        writer.append(NodeSerializers[Paragraph::class]?.serialize(paragraph))
        writer.append(")")
        visitChildren(paragraph)
    }

    override fun visit(softLineBreak: SoftLineBreak) {
        writer.append("SoftLineBreak(")
        writer.append(NodeSerializers[SoftLineBreak::class]?.serialize(softLineBreak))
        writer.append(")")
        visitChildren(softLineBreak)
    }

    override fun visit(strongEmphasis: StrongEmphasis) {
        writer.append("StrongEmphasis(")
        writer.append(NodeSerializers[StrongEmphasis::class]?.serialize(strongEmphasis))
        writer.append(")")
        visitChildren(strongEmphasis)
    }

    override fun visit(text: Text) {
        writer.append("${text::class.simpleName}(")
        // CheckboxNode is handled here as a kind of Text and uses its own serializer; every other
        // text node is serialized as plain Text.
        writer.append(
                when (text) {
                    is CheckboxNode -> NodeSerializers[CheckboxNode::class]?.serialize(text)
                    else -> NodeSerializers[Text::class]?.serialize(text)
                })
        writer.append(")")
        visitChildren(text)
    }

    override fun visit(linkReferenceDefinition: LinkReferenceDefinition) {
        writer.append("LinkReferenceDefinition(")
        writer.append(NodeSerializers[LinkReferenceDefinition::class]?.serialize(linkReferenceDefinition))
        writer.append(")")
        visitChildren(linkReferenceDefinition)
    }

    override fun visit(customBlock: CustomBlock) {
        writer.append("${customBlock::class.simpleName}(")
        // Only the four listed block types are known. For any other type, the name and opening
        // parenthesis are already in the builder when the exception is thrown, so the instance's
        // result should not be used after that.
        writer.append(
                when (customBlock) {
                    is TableBlock -> NodeSerializers[TableBlock::class]?.serialize(customBlock)
                    is ExceptionFilePath -> NodeSerializers[ExceptionFilePath::class]?.serialize(customBlock)
                    is ExceptionLinePrefix -> NodeSerializers[ExceptionLinePrefix::class]?.serialize(customBlock)
                    is StacktraceNode -> NodeSerializers[StacktraceNode::class]?.serialize(customBlock)
                    else -> throw  IllegalAccessException("Don't know how to serialize ${customBlock::class.simpleName}")
                })
        writer.append(")")
        // Reached only when one of the known branches matched, because the else branch throws
        // before any child is visited.
        visitChildren(customBlock)
    }

    override fun visit(image: Image) {
        writer.append("Image(")
        writer.append(NodeSerializers[Image::class]?.serialize(image))
        writer.append(")")
        visitChildren(image)
    }

    override fun visit(customNode: CustomNode) {
        writer.append("${customNode::class.simpleName}(")
        // Covers the image-attribute, strikethrough, table-part and GoogleDocumentNode inline
        // nodes. As with custom blocks, an unknown type throws after its name has already been
        // written.
        writer.append(
                when (customNode) {
                    is ImageAttributes -> NodeSerializers[ImageAttributes::class]?.serialize(customNode)
                    is Strikethrough -> NodeSerializers[Strikethrough::class]?.serialize(customNode)
                    is TableBody -> NodeSerializers[TableBody::class]?.serialize(customNode)
                    is TableCell -> NodeSerializers[TableCell::class]?.serialize(customNode)
                    is TableHead -> NodeSerializers[TableHead::class]?.serialize(customNode)
                    is TableRow -> NodeSerializers[TableRow::class]?.serialize(customNode)
                    is GoogleDocumentNode -> NodeSerializers[GoogleDocumentNode::class]?.serialize(customNode)
                    else -> throw  IllegalAccessException("Don't know how to serialize ${customNode::class.simpleName}")
                })
        writer.append(")")
        // Children are bracketed here like those of every other node, so the table parts nested
        // under a table block stay grouped inside its parentheses.
        visitChildren(customNode)
    }
}
