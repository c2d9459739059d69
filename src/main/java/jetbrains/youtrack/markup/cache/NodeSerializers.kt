/*
 * Converts CommonMark nodes and YouTrack markup extension nodes to and from short strings, so a
 * parsed markup tree can be stored and rebuilt. A registry maps each node class's simple name to a
 * serializer for that class. Callers look up a serializer by KClass when writing and by the stored
 * name string when reading. A serializer writes only the node's own scalar fields, in a fixed
 * order, through one shared FieldValueEncoder, and deserialize reads them back in exactly that
 * order. Child nodes are not handled here: a restored node comes back with no children.
 */
package jetbrains.youtrack.markup.cache

import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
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

import kotlin.reflect.KClass

import kotlinx.dnq.util.findById

import org.commonmark.ext.gfm.strikethrough.Strikethrough
import org.commonmark.ext.gfm.tables.TableBlock
import org.commonmark.ext.gfm.tables.TableBody
import org.commonmark.ext.gfm.tables.TableCell
import org.commonmark.ext.gfm.tables.TableHead
import org.commonmark.ext.gfm.tables.TableRow
import org.commonmark.ext.image.attributes.ImageAttributes
import org.commonmark.node.BlockQuote
import org.commonmark.node.BulletList
import org.commonmark.node.Code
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

object NodeSerializers {

    /**
     * One encoder is shared by every nested serializer. The argument order each serializer gives
     * to encodeValues is the order its deserialize side consumes from decodeValues.
     */
    private val fieldEncoder = FieldValueEncoder()
    /**
     * Keys are simpleName strings, the same form get(String) accepts. A name obtained while
     * writing through get(KClass) therefore matches the key used when reading.
     */
    private val serializers = hashMapOf<String, NodeSerializer<*>>(
        BlockQuote::class.simpleName!! to TrivialNodeSerializer { BlockQuote() },
        BulletList::class.simpleName!! to BulletListSerializer(),
        Code::class.simpleName!! to CodeSerializer(),
        Document::class.simpleName!! to TrivialNodeSerializer { Document() },
        Emphasis::class.simpleName!! to EmphasisSerializer(),
        FencedCodeBlock::class.simpleName!! to FencedCodeBlockSerializer(),
        HardLineBreak::class.simpleName!! to TrivialNodeSerializer { HardLineBreak() },
        Heading::class.simpleName!! to HeadingSerializer(),
        HtmlBlock::class.simpleName!! to HtmlBlockSerializer(),
        HtmlInline::class.simpleName!! to HtmlInlineSerializer(),
        Image::class.simpleName!! to ImageSerializer(),
        ImageAttributes::class.simpleName!! to ImageAttributesSerializer(),
        IndentedCodeBlock::class.simpleName!! to IndentedCodeBlockSerializer(),
        Link::class.simpleName!! to LinkSerializer(),
        LinkReferenceDefinition::class.simpleName!! to LinkReferenceDefinitionSerializer(),
        ListItem::class.simpleName!! to TrivialNodeSerializer { ListItem() },
        OrderedList::class.simpleName!! to OrderedListSerializer(),
        Paragraph::class.simpleName!! to TrivialNodeSerializer { Paragraph() },
        SoftLineBreak::class.simpleName!! to TrivialNodeSerializer { SoftLineBreak() },
        Strikethrough::class.simpleName!! to TrivialNodeSerializer { Strikethrough() },
        StrongEmphasis::class.simpleName!! to StrongEmphasisSerializer(),
        TableBlock::class.simpleName!! to TrivialNodeSerializer { TableBlock() },
        TableBody::class.simpleName!! to TrivialNodeSerializer { TableBody() },
        TableCell::class.simpleName!! to TableCellSerializer(),
        TableHead::class.simpleName!! to TrivialNodeSerializer { TableHead() },
        TableRow::class.simpleName!! to TrivialNodeSerializer { TableRow() },
        ThematicBreak::class.simpleName!! to TrivialNodeSerializer { ThematicBreak() },
        Text::class.simpleName!! to TextSerializer(),

        ArticleLink::class.simpleName!! to ArticleLinkSerializer(),
        CheckboxListNode::class.simpleName!! to CheckboxListNodeSerializer(),
        CheckboxNode::class.simpleName!! to CheckboxNodeSerializer(),
        CommitLink::class.simpleName!! to CommitLinkSerializer(),
        ExceptionFilePath::class.simpleName!! to ExceptionFilePathSerializer(),
        ExceptionLinePrefix::class.simpleName!! to ExceptionLinePrefixSerializer(),
        GoogleDocumentNode::class.simpleName!! to GoogleDocumentNodeSerializer(),
        IssueLink::class.simpleName!! to IssueLinkSerializer(),
        StacktraceNode::class.simpleName!! to StacktraceNodeSerializer(),
        UserLink::class.simpleName!! to UserLinkSerializer(),
    )

    /**
     * The unchecked cast holds because every entry pairs a class's simple name with a serializer
     * for that same class. For example, get(Heading::class) finds the key "Heading" and returns
     * HeadingSerializer typed as NodeSerializer<Heading>. Lookup uses the exact simple name, so a
     * class not listed yields null.
     */
    @Suppress("UNCHECKED_CAST")
    operator fun <T : Node> get(cls: KClass<T>): NodeSerializer<T>? = serializers[cls.simpleName] as NodeSerializer<T>?

    operator fun get(key: String): NodeSerializer<*>? = serializers[key]

    /**
     * Implementations must read values in the same order and number as they write them. Decoding
     * pulls values one by one from an iterator, so a missing value makes next() throw
     * NoSuchElementException unless hasNext is checked first.
     */
    interface NodeSerializer<T : Node> {

        /**
         * Builds a fresh node from a string produced by serialize. The returned node has no
         * parent, siblings or children.
         */
        fun deserialize(source: String): T
        // Nodes without own fields serialize to an empty string
        fun serialize(node: T): String = ""
    }

    /**
     * Used for nodes described entirely by their type and their children. The source string is
     * ignored, and the factory builds a new instance on every call.
     */
    private class TrivialNodeSerializer<T : Node>(val init: () -> T) : NodeSerializer<T> {
        override fun deserialize(source: String): T {
            return init()
        }
    }

    private class BulletListSerializer : NodeSerializer<BulletList> {
        override fun serialize(node: BulletList): String {
            // The marker is written before the tightness flag, and deserialize depends on that
            // order.
            return fieldEncoder.encodeValues(node.bulletMarker, node.isTight)
        }

        override fun deserialize(source: String): BulletList {
            val node = BulletList()
            val it = fieldEncoder.decodeValues(source).iterator()
            with(node) {
                // first() keeps only the first character of the decoded text, so "-" restores the
                // marker '-'. An empty string makes first() throw NoSuchElementException rather
                // than the IllegalArgumentException below.
                bulletMarker = (it.next() as String?)?.first() ?: throw IllegalArgumentException("Bullet marker is expected")
                // toBoolean returns true only for "true", in any letter case. Any other non-null
                // text gives a loose list, not an error; only a null value throws.
                isTight = (it.next() as String?)?.toBoolean() ?: throw IllegalArgumentException("Bullet list should be either tight or loose")
            }
            return node
        }

    }

    private class CodeSerializer : NodeSerializer<Code> {

        override fun serialize(node: Code): String {
            return fieldEncoder.encodeValues(node.literal)
        }

        override fun deserialize(source: String): Code {
            // The code span's literal is the only field, and a null literal is passed as null to
            // the Code constructor.
            val it = fieldEncoder.decodeValues(source).iterator()
            return Code(it.next() as String?)
        }
    }

    private class EmphasisSerializer : NodeSerializer<Emphasis> {

        override fun serialize(node: Emphasis): String {
            // Only the closing delimiter is stored. On reading, it is the single argument given to
            // the Emphasis constructor.
            return fieldEncoder.encodeValues(node.closingDelimiter)
        }

        override fun deserialize(source: String): Emphasis {
            val it = fieldEncoder.decodeValues(source).iterator()
            return Emphasis(it.next() as String?)
        }
    }

    private class FencedCodeBlockSerializer : NodeSerializer<FencedCodeBlock> {
        override fun serialize(node: FencedCodeBlock): String {
            // Writes five values in a fixed order: info string, literal, fence character, fence
            // indent, fence length. A block indented by one space, opened with three backticks and
            // tagged kotlin gives "kotlin", the code text, '`', 1 and 3.
            return fieldEncoder.encodeValues(
                node.info,
                node.literal,
                node.fenceChar,
                node.fenceIndent,
                node.fenceLength)
        }

        override fun deserialize(source: String): FencedCodeBlock {
            val node = FencedCodeBlock()
            val it = fieldEncoder.decodeValues(source).iterator()
            with(node) {
                // info and literal may be null and are assigned as read. The three fence fields
                // that follow are required and throw when absent.
                info = it.next() as String?
                literal = it.next() as String?
                fenceChar = (it.next() as String?)?.first() ?: throw IllegalArgumentException("Fence char is expected")
                // toInt throws NumberFormatException on text such as "1.0". Only a null value
                // produces the IllegalArgumentException message.
                fenceIndent = (it.next() as String?)?.toInt() ?: throw IllegalArgumentException("Fence indent is expected")
                fenceLength = (it.next() as String?)?.toInt() ?: throw IllegalArgumentException("Fence length is expected")
            }
            return node
        }

    }

    private class HeadingSerializer : NodeSerializer<Heading> {
        override fun serialize(node: Heading): String {
            return fieldEncoder.encodeValues(node.level)
        }

        override fun deserialize(source: String): Heading {
            val node = Heading()
            val it = fieldEncoder.decodeValues(source).iterator()
            // The level must decode as integer text: a level-2 heading needs "2" back, which toInt
            // turns into 2.
            node.level = (it.next() as String?)?.toInt() ?: throw IllegalArgumentException("Heading level is expected")
            return node
        }
    }

    private class HtmlBlockSerializer: NodeSerializer<HtmlBlock> {
        override fun serialize(node: HtmlBlock): String {
            return fieldEncoder.encodeValues(node.literal)
        }

        override fun deserialize(source: String): HtmlBlock {
            val node = HtmlBlock()
            val it = fieldEncoder.decodeValues(source).iterator()
            // The raw HTML text is the block's only field, and it is assigned exactly as decoded,
            // null included.
            node.literal = it.next() as String?
            return node
        }
    }

    private class HtmlInlineSerializer: NodeSerializer<HtmlInline> {
        override fun serialize(node: HtmlInline): String {
            // Inline HTML, like the block form, keeps nothing but its literal.
            return fieldEncoder.encodeValues(node.literal)
        }

        override fun deserialize(source: String): HtmlInline {
            val node = HtmlInline()
            val it = fieldEncoder.decodeValues(source).iterator()
            node.literal = it.next() as String?
            return node
        }
    }

    private class ImageSerializer: NodeSerializer<Image> {
        override fun serialize(node: Image): String {
            // Destination is written before title, and the Image constructor receives them in that
            // order. A null title is passed as null.
            return fieldEncoder.encodeValues(node.destination, node.title)
        }

        override fun deserialize(source: String): Image {
            val it = fieldEncoder.decodeValues(source).iterator()
            return Image(it.next() as String?, it.next() as String?)
        }
    }

    private class ImageAttributesSerializer: NodeSerializer<ImageAttributes> {
        override fun serialize(node: ImageAttributes): String {
            // Only the "height" and "width" entries are written, in that order. Any other key in
            // the attribute map is dropped.
            return fieldEncoder.encodeValues(node.attributes["height"], node.attributes["width"])
        }

        override fun deserialize(source: String): ImageAttributes {
            val it = fieldEncoder.decodeValues(source).iterator()
            // Null dimensions are filtered out before the map is used. For example, height "100"
            // with no width gives {height=100} rather than an entry holding null. The cast to
            // Map<String, String> relies on that filter.
            return ImageAttributes(mapOf(
                "height" to it.next(),
                "width" to it.next()
            ).filterValues { it != null } as Map<String, String>)
        }
    }

    private class IndentedCodeBlockSerializer: NodeSerializer<IndentedCodeBlock> {
        override fun serialize(node: IndentedCodeBlock): String {
            // An indented code block keeps only its literal; its indentation is not stored.
            return fieldEncoder.encodeValues(node.literal)
        }

        override fun deserialize(source: String): IndentedCodeBlock {
            val node = IndentedCodeBlock()
            val it = fieldEncoder.decodeValues(source).iterator()
            node.literal = it.next() as String?
            return node
        }
    }

    private class LinkSerializer: NodeSerializer<Link> {
        override fun serialize(node: Link): String {
            // Uses the same destination-then-title order as ImageSerializer.
            return fieldEncoder.encodeValues(node.destination, node.title)
        }

        override fun deserialize(source: String): Link {
            val it = fieldEncoder.decodeValues(source).iterator()
            return Link(it.next() as String?, it.next() as String?)
        }
    }

    private class LinkReferenceDefinitionSerializer: NodeSerializer<LinkReferenceDefinition> {
        override fun serialize(node: LinkReferenceDefinition): String {
            return fieldEncoder.encodeValues(node.label, node.destination, node.title)
        }

        override fun deserialize(source: String): LinkReferenceDefinition {
            val it = fieldEncoder.decodeValues(source).iterator()
            // Label, destination and title go straight into the constructor in the order read.
            // Reordering either side would swap fields silently instead of failing.
            return LinkReferenceDefinition(it.next() as String?, it.next() as String?, it.next() as String?)
        }
    }

    private class OrderedListSerializer : NodeSerializer<OrderedList> {

        override fun serialize(node: OrderedList): String {
            // Writes the delimiter, start number and tightness, in that order. A tight list "3)
            // item" gives ')', 3 and true.
            return fieldEncoder.encodeValues(node.delimiter, node.startNumber, node.isTight)
        }

        override fun deserialize(source: String): OrderedList {
            val node = OrderedList()
            val it = fieldEncoder.decodeValues(source).iterator()
            with(node) {
                delimiter = (it.next() as String?)?.first() ?: throw IllegalArgumentException("List marker is expected")
                // The start number is restored exactly, so a list that began at 3 starts at 3
                // again. Non-numeric text throws NumberFormatException from toInt.
                startNumber = (it.next() as String?)?.toInt() ?: throw IllegalArgumentException("List start number is expected")
                isTight = (it.next() as String?)?.toBoolean() ?: throw IllegalArgumentException("Ordered list should be either tight or loose")
            }
            return node
        }
    }

    private class StrongEmphasisSerializer: NodeSerializer<StrongEmphasis> {
        /**
         * As with Emphasis, only the closing delimiter is kept, for example "**".
         */
        override fun serialize(node: StrongEmphasis): String = fieldEncoder.encodeValues(node.closingDelimiter)

        override fun deserialize(source: String): StrongEmphasis {
            val it = fieldEncoder.decodeValues(source).iterator()
            return StrongEmphasis(it.next() as String?)
        }
    }

    private class TableCellSerializer : NodeSerializer<TableCell> {

        override fun serialize(node: TableCell): String {
            return fieldEncoder.encodeValues(node.isHeader, node.alignment)
        }

        override fun deserialize(source: String): TableCell {
            val node = TableCell()
            val it = fieldEncoder.decodeValues(source).iterator()
            with(node) {
                // Unlike the list serializers, a missing header flag is not an error; the cell
                // becomes a body cell. Alignment is set only when a value is present, otherwise
                // the TableCell default stays. When present, the text must be an exact Alignment
                // constant name such as LEFT, or valueOf throws IllegalArgumentException.
                isHeader = (it.next() as String?)?.toBoolean() ?: false
                (it.next() as String?)?.let { alignment = TableCell.Alignment.valueOf(it) }
            }
            return node
        }
    }

    private class TextSerializer : NodeSerializer<Text> {
        override fun serialize(node: Text): String {
            // A text run keeps only its literal, which may be null when read back.
            return fieldEncoder.encodeValues(node.literal)
        }

        override fun deserialize(source: String): Text {
            val it = fieldEncoder.decodeValues(source).iterator()
            return Text(it.next() as String?)
        }
    }

    private class CommitLinkSerializer : NodeSerializer<CommitLink> {
        override fun serialize(node: CommitLink): String {
            return fieldEncoder.encodeValues(node.sha)
        }

        override fun deserialize(source: String): CommitLink {
            // The commit hash is required. A null decoded value fails at !! with
            // NullPointerException, not IllegalArgumentException.
            return CommitLink(fieldEncoder.decodeValues(source).iterator().next()!!)
        }
    }

    private class ExceptionFilePathSerializer : NodeSerializer<ExceptionFilePath> {
        override fun serialize(node: ExceptionFilePath): String {
            return fieldEncoder.encodeValues(node.packageName, node.fullPrefix, node.lineNumber, node.fileName, node.extension)
        }

        override fun deserialize(source: String): ExceptionFilePath {
            val it = fieldEncoder.decodeValues(source).iterator()
            // All five values are required and read in the order written: package name, full
            // prefix, line number, file name, extension. Each goes to the constructor without any
            // conversion.
            return ExceptionFilePath(it.next()!!, it.next()!!, it.next()!!, it.next()!!, it.next()!!)
        }
    }

    private class ArticleLinkSerializer : NodeSerializer<ArticleLink> {
        override fun serialize(node: ArticleLink): String {
            // Only the entity's xdId is stored, none of its content.
            return fieldEncoder.encodeValues(node.entity.xdId)
        }

        override fun deserialize(source: String): ArticleLink {
            // Reading turns the stored id back into an XdArticle through findById and wraps it in
            // a new link.
            return ArticleLink(XdArticle.findById(fieldEncoder.decodeValues(source).iterator().next()!!))
        }
    }

    private class CheckboxListNodeSerializer : NodeSerializer<CheckboxListNode> {
        override fun serialize(node: CheckboxListNode): String {
            return fieldEncoder.encodeValues(node.bulletMarker, node.isTight)
        }

        override fun deserialize(source: String): CheckboxListNode {
            // The list fields are first restored into a plain BulletList, with the same checks as
            // BulletListSerializer, and the wrapper is built from it. The serialize side reads the
            // same two fields directly from the CheckboxListNode.
            val node = BulletList()
            val it = fieldEncoder.decodeValues(source).iterator()
            with(node) {
                bulletMarker = (it.next() as String?)?.first() ?: throw IllegalArgumentException("Bullet marker is expected")
                isTight = (it.next() as String?)?.toBoolean() ?: throw IllegalArgumentException("Bullet list should be either tight or loose")
            }
            return CheckboxListNode(node)
        }
    }

    private class CheckboxNodeSerializer : NodeSerializer<CheckboxNode> {
        override fun serialize(node: CheckboxNode): String {
            return fieldEncoder.encodeValues(node.literal, node.position, node.checked, node.labelText)
        }

        override fun deserialize(source: String): CheckboxNode {
            val it = fieldEncoder.decodeValues(source).iterator()
            // Literal, position and checked state are required; position must be integer text, so
            // "12" becomes 12. The label is read only if a fourth value exists. A source holding
            // three values therefore still decodes, with a null label.
            return CheckboxNode(
                    (it.next() as String?) ?: throw IllegalArgumentException("Literal is expected"),
                    (it.next() as String?)?.toInt() ?: throw IllegalArgumentException("Position marker is expected"),
                    (it.next() as String?)?.toBoolean() ?: throw IllegalArgumentException("Checked value is missing"),
                    if (it.hasNext()) it.next() as String? else null
            )
        }
    }

    private class ExceptionLinePrefixSerializer : NodeSerializer<ExceptionLinePrefix> {

        override fun serialize(node: ExceptionLinePrefix): String {
            return fieldEncoder.encodeValues(node.text)
        }

        override fun deserialize(source: String): ExceptionLinePrefix {
            // The prefix text is the only field, and a null value fails at !!.
            return ExceptionLinePrefix(fieldEncoder.decodeValues(source).iterator().next()!!)
        }
    }

    private class GoogleDocumentNodeSerializer : NodeSerializer<GoogleDocumentNode> {
        override fun serialize(node: GoogleDocumentNode): String {
            return fieldEncoder.encodeValues(node.destination)
        }

        override fun deserialize(source: String): GoogleDocumentNode {
            // The destination is the only field and must be non-null when read.
            return GoogleDocumentNode(fieldEncoder.decodeValues(source).iterator().next()!!)
        }
    }

    private class IssueLinkSerializer : NodeSerializer<IssueLink> {
        override fun serialize(node: IssueLink): String {
            // Uses the same id-only scheme as ArticleLink, resolved through XdIssue.findById.
            return fieldEncoder.encodeValues(node.entity.xdId)
        }

        override fun deserialize(source: String): IssueLink {
            return IssueLink(XdIssue.findById(fieldEncoder.decodeValues(source).iterator().next()!!))
        }
    }

    private class StacktraceNodeSerializer : NodeSerializer<StacktraceNode> {
        override fun serialize(node: StacktraceNode): String {
            return fieldEncoder.encodeValues(node.stacktrace)
        }

        override fun deserialize(source: String): StacktraceNode {
            // The whole stacktrace is stored as one value and must be non-null when read.
            return StacktraceNode(fieldEncoder.decodeValues(source).iterator().next()!!)
        }
    }

    private class UserLinkSerializer : NodeSerializer<UserLink> {
        override fun serialize(node: UserLink): String {
            return fieldEncoder.encodeValues(node.entity.xdId)
        }

        override fun deserialize(source: String): UserLink {
            // Uses the same id-only scheme, resolved through XdUser.findById.
            return UserLink(XdUser.findById(fieldEncoder.decodeValues(source).iterator().next()!!))
        }
    }
}
