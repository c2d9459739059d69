/*
 * Turns wiki text into HTML, or into plain text with its markup removed, through one renderer that
 * both processor kinds share. A processor comes from the singleton factory, gets its settings
 * through properties, and then runs with processSafe, which falls back to escaped or raw text if
 * rendering throws. The renderer splits the text into lines and groups them into paragraphs,
 * headings, lists, tables and block macros. Each line's content then goes through one combined
 * inline pattern whose named groups pick links, mentions, issue ids, commit hashes and emphasis.
 * While rendering HTML it records each issue and user it links.
 */
package jetbrains.charisma.wiki

import java.net.URI
import java.util.regex.Matcher
import java.util.regex.Pattern
import jetbrains.mps.webr.runtime.util.ContentBuilder
import jetbrains.mps.webr.wiki.processor.runtime.utils.AttributeManufacture
import jetbrains.mps.webr.wiki.processor.runtime.utils.HtmlAttribute
import jetbrains.mps.webr.wiki.processor.runtime.utils.HtmlProcessorWrapper
import jetbrains.mps.webr.wiki.processor.runtime.utils.TagTitle
import mu.KLogging

/**
 * Makes the processors of wiki markup: one renders a text to HTML, the other strips its markup.
 *
 * The markup: block macros on lines of their own (`{code}`, `{code:lang}`, `{noformat}`,
 * `{quote}`, `{exception}`, `{html}`, `{html class=name}`, each closed by `{name}`), headings
 * (`=Title=` to `======Title======`), list items (`* item`, `# item`, deeper with `**`, `##`),
 * table rows (`||head||head||`, `|cell|cell|`), rules (`----`), and paragraphs split by blank
 * lines. Within a line: `*bold*`, `_italic_`, `-strike-`, `+underline+`, `{{monospace}}`, links
 * `[url label]`, attachment links `[^name]`,
 * images `!name!`, issue lists `{query}search{query}`, bare URLs, `@login` mentions, issue ids
 * such as `ABC-12` and commit hashes.
 */
class CharismaWikiProcessor private constructor() {
    /**
     * A null text is treated as empty, so rendering gives an empty wrapper div instead of failing.
     */
    fun createProcessor(text: String?): CharismaWikiProcessorMarkup = CharismaWikiProcessorMarkup(text ?: "")

    fun createRemoveMarkupProcessor(text: String?): CharismaWikiProcessorRemoveMarkup = CharismaWikiProcessorRemoveMarkup(text ?: "")

    companion object {
        // One shared factory; each create call returns a new processor, so settings made for one
        // text never reach another.
        private val instance = CharismaWikiProcessor()

        @JvmStatic
        fun getInstance() = instance
    }
}

/**
 * The settings shared by both processors of one text.
 */
abstract class CharismaWikiProcessorBase internal constructor(internal val text: String) {
    /**
     * Used only to make server-relative query links absolute when queryLinkuseGlobalLinks is set.
     */
    var charismaWikiProcessor_baseUrl: String? = null
    var issueLinklogoUrl: String? = null
    /**
     * Handles {html} blocks; without it they render as escaped preformatted text, or as their raw
     * content when markup is stripped.
     */
    var charismaWikiProcessor_htmlProcessorWrapper: HtmlProcessorWrapper? = null
    /**
     * Builds issue-list URLs for {query} spans; when null, those spans stay as plain text.
     */
    var queryLinkcontextProvider: WikiAppContextProvider? = null
    /**
     * Looks up issues, users, attachments and commit URLs and reports whether right-to-left text
     * is enabled; when null, ids, mentions and attachment links stay as their original text.
     */
    var issueLinkappContextProvider: WikiAppContextProvider? = null

    internal abstract fun process(): String

    internal abstract fun fallback(): String

    /**
     * The processed text; when processing fails, the text as it is (escaped for HTML). The
     * result is returned, not written to [context].
     */
    fun processSafe(context: ContentBuilder? = null): String = try {
        process()
    } catch (e: Exception) {
        logger.warn(e) { "Can't process wiki markup" }
        // Each subclass chooses its fallback: escaped preformatted text for HTML, the raw text
        // when stripping.
        fallback()
    }

    companion object : KLogging()
}

/**
 * Renders a text to HTML and collects the users and issues it mentions.
 */
class CharismaWikiProcessorMarkup internal constructor(text: String) : CharismaWikiProcessorBase(text) {
    /**
     * Attachment URLs are made for workflow messages rather than for the web.
     */
    var charismaWikiProcessor_fromWorkflow = false
    /**
     * When false, {exception} blocks get an extra collapsed class.
     */
    var charismaWikiProcessor_exceptionsExpanded = false
    /**
     * Applied to every attribute the renderer writes, and handed on to the {html} block processor.
     */
    var charismaWikiProcessor_attrFilter: AttributeManufacture? = null
    /**
     * Passed to the issue and user adapters when they build link URLs.
     */
    var issueLinkuseGlobalLinks = false
    /**
     * Only with this set, and a base URL present, are relative query links resolved against the
     * base.
     */
    var queryLinkuseGlobalLinks = false
    var livePreviewMode = false

    /**
     * The issue the text belongs to: its attachments and commits are the ones the text names.
     */
    var issueLinkissue: WikiIssueAdapter? = null

    /**
     * An entry is added once per linked occurrence, so an issue or user mentioned twice appears
     * twice.
     */
    val IssueLinkmentionedUsers: MutableList<WikiUserAdapter> = ArrayList()
    val IssueLinkmentionedIssues: MutableList<WikiIssueAdapter> = ArrayList()

    override fun process(): String {
        // Cleared at the start of each run, so a reused processor reports only its latest run.
        IssueLinkmentionedUsers.clear()
        IssueLinkmentionedIssues.clear()
        // true selects HTML output.
        return WikiRenderer(this, true).render()
    }

    override fun fallback() = "<pre>${escapeHtml(text)}</pre>"
}

/**
 * Strips the markup of a text, leaving its words.
 */
class CharismaWikiProcessorRemoveMarkup internal constructor(text: String) : CharismaWikiProcessorBase(text) {
    /**
     * Same block and inline parsing with html off: tokens turn into their words and nothing is
     * escaped.
     */
    override fun process() = WikiRenderer(this, false).render()

    /**
     * The stripping fallback returns the text unchanged, markup included.
     */
    override fun fallback() = text
}

/**
 * Escapes the five HTML-special characters, so the result is fit for element text and for single-
 * or double-quoted attribute values; null gives an empty string. Example: a<b & "c" becomes a&lt;b
 * &amp; &quot;c&quot;.
 */
internal fun escapeHtml(s: String?): String {
    if (s == null) return ""
    val sb = StringBuilder(s.length)
    for (c in s) {
        when (c) {
            '<' -> sb.append("&lt;")
            '>' -> sb.append("&gt;")
            '&' -> sb.append("&amp;")
            '"' -> sb.append("&quot;")
            '\'' -> sb.append("&#39;")
            else -> sb.append(c)
        }
    }
    return sb.toString()
}

/**
 * One pass over a text: to HTML when [html], else to plain text.
 */
private class WikiRenderer(private val processor: CharismaWikiProcessorBase, private val html: Boolean) {
    /**
     * Null when stripping markup; every use goes through ?., so the Markup-only settings read as
     * off.
     */
    private val markup = processor as? CharismaWikiProcessorMarkup
    private val out = StringBuilder()

    fun render(): String {
        // Normalizes CRLF and lone CR to LF first, so "a\r\nb" and "a\rb" both give the lines a
        // and b.
        renderBlocks(processor.text.replace("\r\n", "\n").replace('\r', '\n').split('\n'))
        // Trimmed because blocks in plain text end with blank-line separators.
        if (!html) return out.toString().trim()
        // dir="auto" is added only when the issue context provider reports right-to-left text as
        // enabled.
        val rtl = processor.issueLinkappContextProvider?.isRtlEnabled() == true
        return "<div class=\"wiki text\"${if (rtl) " dir=\"auto\"" else ""}>$out</div>"
    }

    /**
     * Walks the lines once. Besides headings and rules, at most one kind of block is open at a
     * time: a paragraph buffer, a stack of lists, or buffered table rows. Each new kind of line
     * closes the others first. Quote bodies call this recursively, with fresh state but the same
     * output buffer.
     */
    private fun renderBlocks(lines: List<String>) {
        val paragraph = ArrayList<String>()
        // One entry per nesting level, holding the marker ('*' or '#') that opened that level.
        val lists = ArrayList<Char>()
        // Whether each open list has an item still open, which a deeper list goes into.
        val itemOpen = ArrayList<Boolean>()
        // Rows are buffered because the table markup is written only once the table ends.
        val rows = ArrayList<String>()

        fun closeTable() {
            if (rows.isEmpty()) return
            if (html) out.append("<table class=\"wiki-tbl\">")
            for (row in rows) {
                if (html) out.append("<tr>")
                // Pairs each cell's opening bar (| or ||) with its content; bracketed spans are
                // taken whole, so a link such as [target|label] inside a cell does not split it.
                val cells = TABLE_CELL.matcher(row).let { m -> generateSequence { if (m.find()) m.group(1) to m.group(2) else null }.toList() }
                for ((i, cell) in cells.withIndex()) {
                    // A row that ends in a bar yields a trailing blank cell, which is skipped:
                    // |a|b| gives cells a and b, not a third empty one.
                    if (i == cells.size - 1 && cell.second.isBlank()) break
                    val element = if (cell.first == "||") "th" else "td"
                    if (html) out.append("<$element class=\"wiki-tbl-td\">").append(inline(cell.second.trim())).append("</$element>")
                    else out.append(if (i > 0) "\t" else "").append(inline(cell.second.trim()))
                }
                if (html) out.append("</tr>") else out.append('\n')
            }
            // In plain text a blank line follows the table.
            if (html) out.append("</table>") else out.append('\n')
            rows.clear()
        }

        // Pops lists until only depth levels remain, closing a still-open item before its list;
        // closeLists(0) closes them all.
        fun closeLists(depth: Int) {
            while (lists.size > depth) {
                val kind = lists.removeAt(lists.size - 1)
                val open = itemOpen.removeAt(itemOpen.size - 1)
                if (html) out.append(if (open) "</li>" else "").append(if (kind == '#') "</ol>" else "</ul>")
            }
        }

        // Ends whatever block is open; paragraph lines are joined by <br/> in HTML and by newlines
        // in plain text.
        fun flush() {
            if (paragraph.isNotEmpty()) {
                if (html) out.append("<p>").append(paragraph.joinToString("<br/>") { inline(it) }).append("</p>")
                else out.append(paragraph.joinToString("\n") { inline(it) }).append("\n\n")
                paragraph.clear()
            }
            closeTable()
            closeLists(0)
        }

        var i = 0
        while (i < lines.size) {
            val line = lines[i]
            val trimmed = line.trim()
            // Block macros are checked before anything else, so their opening line is never read
            // as a paragraph.
            val macro = BLOCK_MACRO.matcher(trimmed)
            if (macro.matches()) {
                val name = macro.group(1)
                // The closing line must be exactly {name} after trimming, and the first one found
                // wins, so macros of the same name cannot nest.
                val end = (i + 1 until lines.size).firstOrNull { lines[it].trim() == "{$name}" }
                // Without a closing line, the opening line falls through and is rendered as
                // ordinary paragraph text.
                if (end != null) {
                    flush()
                    renderMacro(name, macro.group(2)?.trim(), lines.subList(i + 1, end))
                    i = end + 1
                    continue
                }
            }
            val heading = HEADING.matcher(trimmed)
            val item = LIST_ITEM.matcher(trimmed)
            when {
                // A blank or whitespace-only line ends the current block.
                trimmed.isEmpty() -> flush()
                heading.matches() -> {
                    flush()
                    // The level is the number of '=' marks, matched by the same run on the right:
                    // ==Title== gives h2.
                    val level = heading.group(1).length
                    if (html) out.append("<h$level>").append(inline(heading.group(2))).append("</h$level>")
                    else out.append(inline(heading.group(2))).append("\n\n")
                }
                trimmed == "----" -> {
                    flush()
                    if (html) out.append("<hr/>") else out.append("\n")
                }
                // Any line that starts with a bar is a table row; consecutive rows collect into
                // one table.
                trimmed.startsWith("|") -> {
                    // Flushing only when a paragraph is pending matters: flush also closes the
                    // table, which would split the collected rows into one table each.
                    if (paragraph.isNotEmpty()) flush()
                    closeLists(0)
                    rows.add(trimmed)
                }
                item.matches() -> {
                    if (paragraph.isNotEmpty()) flush()
                    closeTable()
                    val marks = item.group(1)
                    // Closes levels deeper than the new item, and any level whose marker differs
                    // from the item's marker at that depth: after "* a", the item "# b" closes the
                    // bullet list and opens a numbered one.
                    while (lists.size > marks.length || (lists.isNotEmpty() && lists.last() != marks[lists.size - 1])) {
                        closeLists(lists.size - 1)
                    }
                    // Opens the missing levels, each with no item open yet; "**" after "*" opens a
                    // list inside the outer item, because that item's li is still open.
                    while (lists.size < marks.length) {
                        val kind = marks[lists.size]
                        lists.add(kind)
                        itemOpen.add(false)
                        // The class index is the zero-based depth, so top-level lists get
                        // wiki-list0.
                        if (html) out.append(if (kind == '#') "<ol" else "<ul").append(" class=\"wiki-list${lists.size - 1}\">")
                    }
                    // A following item at the same level closes the previous li first; in plain
                    // text each extra level indents by two spaces, so "**" gives two spaces and a
                    // dash.
                    if (html) out.append(if (itemOpen.last()) "</li><li>" else "<li>").append(inline(item.group(2)))
                    else out.append("  ".repeat(marks.length - 1)).append("- ").append(inline(item.group(2))).append('\n')
                    itemOpen[itemOpen.size - 1] = true
                }
                else -> {
                    // Adds the untrimmed line, so its leading spaces reach the output.
                    closeTable()
                    closeLists(0)
                    paragraph.add(line)
                }
            }
            i++
        }
        // Closes whatever is still open at the end of the text or quote body.
        flush()
    }

    /**
     * lines are those between the opening and closing macro lines; parameter is the trimmed text
     * after ':' or a space in the opening line.
     */
    private fun renderMacro(name: String, parameter: String?, lines: List<String>) {
        val content = lines.joinToString("\n")
        // When stripping, quote bodies are parsed again as wiki text, html bodies go to the
        // wrapper's markup removal, and all other bodies are kept verbatim.
        if (!html) {
            when (name) {
                "quote" -> renderBlocks(lines)
                "html" -> out.append(processor.charismaWikiProcessor_htmlProcessorWrapper?.removeMarkup(content) ?: content).append("\n\n")
                else -> out.append(content).append("\n\n")
            }
            return
        }
        // {code:java} gives a code element with the class language-java, and a bare {code} gets
        // none; code, noformat and exception bodies are escaped and never parsed as wiki text.
        when (name) {
            "code" -> out.append("<pre class=\"wikicode\"><code")
                    .append(parameter?.takeIf { it.isNotEmpty() }?.let { " class=\"language-${escapeHtml(it)}\"" } ?: "")
                    .append(">").append(escapeHtml(content)).append("</code></pre>")
            "noformat" -> out.append("<pre>").append(escapeHtml(content)).append("</pre>")
            "exception" -> out.append("<pre class=\"wiki-exception")
                    .append(if (markup?.charismaWikiProcessor_exceptionsExpanded == true) "" else " wiki-exception-collapsed")
                    .append("\">").append(escapeHtml(content)).append("</pre>")
            "quote" -> {
                out.append("<blockquote>")
                // The quoted lines are parsed as wiki text, so a quote can hold lists, tables and
                // other macros.
                renderBlocks(lines)
                out.append("</blockquote>")
            }
            "html" -> {
                // Takes the class name from a parameter like class=note or class="note", which
                // gives note; when nothing matches, the result is null.
                val styleClass = parameter?.let { HTML_CLASS.matcher(it) }?.takeIf { it.find() }?.group(1)
                out.append(processor.charismaWikiProcessor_htmlProcessorWrapper?.markup(content, markup?.charismaWikiProcessor_attrFilter, styleClass)
                        ?: "<pre>${escapeHtml(content)}</pre>")
            }
        }
    }

    /**
     * Splits the line at each match of the combined inline pattern: text between matches is
     * escaped in HTML, and each match becomes a token. At any one start position the alternatives
     * are tried in the order they are listed.
     */
    private fun inline(s: String): String {
        val sb = StringBuilder()
        val m = INLINE.matcher(s)
        var last = 0
        while (m.find()) {
            sb.append(text(s.substring(last, m.start())))
            sb.append(token(m))
            last = m.end()
        }
        sb.append(text(s.substring(last)))
        return sb.toString()
    }

    private fun text(s: String) = if (html) escapeHtml(s) else s

    private fun token(m: Matcher): String {
        // Only one named group is set per match; a match that none of the checks claims is output
        // as text.
        val whole = m.group()
        m.group("mono")?.let { return if (html) "<code>${escapeHtml(it)}</code>" else it }
        m.group("query")?.let { return queryLink(it) }
        m.group("target")?.let { return link(it, m.group("label"), whole) }
        // Images use the name as both source and alt text; in plain text they disappear.
        m.group("image")?.let { return if (html) tag("img", listOf("src" to it, "alt" to it), null) else "" }
        m.group("url")?.let { return if (html) tag("a", listOf("href" to it, "target" to "_blank"), escapeHtml(it)) else it }
        m.group("login")?.let { return mention(it, whole) }
        m.group("issue")?.let { return issueLink(it, null, whole) }
        m.group("sha")?.let { return commitLink(it) }
        for ((group, element) in STYLES) {
            // Emphasis content is rendered inline again, so in *bold _italic_* the em element ends
            // up inside the strong one.
            m.group(group)?.let { return if (html) "<$element>${inline(it)}</$element>" else inline(it) }
        }
        return text(whole)
    }

    /**
     * [^name] links an attachment of the text's issue; targets starting with a scheme, mailto: or
     * / are external links; an issue-id target links that issue; anything else stays as the
     * original text.
     */
    private fun link(target: String, label: String?, whole: String): String {
        if (target.startsWith("^")) {
            val name = target.substring(1)
            val attachment = processor.issueLinkappContextProvider?.getAttachmentByName(markup?.issueLinkissue, name)
            return when {
                !html -> label ?: name
                // An attachment that is not found keeps the original bracketed text.
                attachment == null -> escapeHtml(whole)
                else -> tag("a", listOf("href" to attachment.getUrl(markup?.charismaWikiProcessor_fromWorkflow == true)), escapeHtml(label ?: name))
            }
        }
        if (URL_TARGET.matcher(target).lookingAt()) {
            // A label is rendered inline, so it can carry emphasis; without a label, the target
            // itself is shown.
            return if (html) tag("a", listOf("href" to target, "target" to "_blank"), label?.let { inline(it) } ?: escapeHtml(target)) else label ?: target
        }
        if (ISSUE_ID.matcher(target).matches()) return issueLink(target, label, whole)
        return text(whole)
    }

    private fun issueLink(id: String, label: String?, whole: String): String {
        if (!html) return label ?: id
        // An id the provider does not resolve stays as plain text and is not recorded as
        // mentioned.
        val issue = processor.issueLinkappContextProvider?.getIssueById(id) ?: return escapeHtml(whole)
        markup?.IssueLinkmentionedIssues?.add(issue)
        val styleClass = if (issue.isResolved()) "issue-link issue-resolved" else "issue-link"
        return tag("a", listOf("href" to issue.getUrl(markup?.issueLinkuseGlobalLinks == true), "class" to styleClass, "title" to (issue.getSummary() ?: "")),
                escapeHtml(label ?: issue.getIdReadable()))
    }

    private fun mention(login: String, whole: String): String {
        if (!html) return whole
        // Only users the adapter reports as accessible are linked and recorded; all others stay as
        // the literal @login, and a linked user shows the full name, or the login when there is
        // none.
        val user = processor.issueLinkappContextProvider?.getUserByLogin(login)?.takeIf { it.isAccessible() } ?: return escapeHtml(whole)
        markup?.IssueLinkmentionedUsers?.add(user)
        return tag("a", listOf("href" to user.getProfileUrl(markup?.issueLinkuseGlobalLinks == true), "class" to "user-link", "title" to user.getLogin()),
                escapeHtml(user.getFullName() ?: user.getLogin()))
    }

    private fun queryLink(query: String): String {
        val provider = processor.queryLinkcontextProvider
        if (!html || provider == null) return text(query)
        // The provider's URL may be a path; with global links on, a path starting with / is
        // resolved against the base URL, taking its scheme and host.
        var url = provider.getIssueListUrlUrl(query)
        val base = processor.charismaWikiProcessor_baseUrl
        if (markup?.queryLinkuseGlobalLinks == true && base != null && url.startsWith("/")) {
            url = URI(base).resolve(url).toString()
        }
        return tag("a", listOf("href" to url, "class" to "query-link"), escapeHtml(query))
    }

    private fun commitLink(hash: String): String {
        if (!html) return hash
        // Without a commit URL the hash stays plain text; linked hashes show only their first
        // eight characters.
        val url = processor.issueLinkappContextProvider?.getVcsLink(markup?.issueLinkissue, hash) ?: return hash
        return tag("a", listOf("href" to url, "target" to "_blank", "class" to "commit-link"), hash.take(8))
    }

    /**
     * An element whose attributes pass through the attribute filter; without a [body], an empty one.
     */
    private fun tag(element: String, attributes: List<Pair<String, String>>, body: String?): String {
        // The filter may rename or change each attribute, and the value is escaped after
        // filtering; the body goes in as given, so callers pass it already escaped.
        val filter = markup?.charismaWikiProcessor_attrFilter
        val title = TagTitle(element)
        val sb = StringBuilder("<").append(element)
        for ((key, value) in attributes) {
            val attribute = filter?.create(key, value, title) ?: HtmlAttribute(key, value)
            sb.append(' ').append(attribute.key).append("=\"").append(escapeHtml(attribute.value)).append('"')
        }
        return if (body == null) sb.append("/>").toString() else sb.append('>').append(body).append("</").append(element).append('>').toString()
    }

    companion object {
        /**
         * Only these five names open blocks; the parameter follows ':' or a space, as in
         * {code:kotlin} or {html class=x}.
         */
        private val BLOCK_MACRO = Pattern.compile("\\{(code|noformat|quote|exception|html)(?:[: ]([^}]*))?}")
        private val HEADING = Pattern.compile("(={1,6})\\s*(.+?)\\s*\\1")
        /**
         * Whitespace is required after the markers, so *bold* at the start of a line is not a list
         * item.
         */
        private val LIST_ITEM = Pattern.compile("([*#]+)\\s+(.*)")
        private val TABLE_CELL = Pattern.compile("(\\|\\|?)((?:\\[[^\\]]*]|[^|])*)")
        private val HTML_CLASS = Pattern.compile("class\\s*=\\s*\"?([\\w-]+)")
        private val URL_TARGET = Pattern.compile("(?:https?|ftp)://|mailto:|/")
        /**
         * Has no boundary checks, unlike the inline issue pattern, because link targets are
         * matched whole.
         */
        private val ISSUE_ID = Pattern.compile("[A-Za-z][A-Za-z0-9_]*-\\d+")
        /**
         * Pairs each emphasis group with its HTML element; token checks them in this order.
         */
        private val STYLES = listOf("bold" to "strong", "italic" to "em", "strike" to "del", "under" to "u")

        /**
         * Builds one emphasis alternative: the outer marks must not touch a word character or
         * another mark, and the content must not contain the mark or start or end with whitespace.
         * So *a b* is bold, while a*b* and * a* are not, and snake_case_name stays plain.
         */
        private fun emphasis(group: String, mark: String) =
                "(?<![\\w$mark])$mark(?<$group>[^$mark\\s](?:[^$mark]*[^$mark\\s])?)$mark(?![\\w$mark])"

        /**
         * The url group leaves trailing punctuation out, so a sentence's closing period or
         * parenthesis stays outside the link; the sha group takes exactly 40 lowercase hex digits
         * that touch no other letter or digit.
         */
        private val INLINE = Pattern.compile(listOf(
                "\\{\\{(?<mono>.+?)}}",
                "\\{query}(?<query>.+?)\\{query}",
                "\\[(?<target>[^\\[\\]\\s|]+)(?:[\\s|]+(?<label>[^\\[\\]]+))?]",
                "!(?<image>[^!\\s]+)!",
                "(?<url>(?:https?|ftp)://[^\\s<>\"\\[\\]]*[^\\s<>\"\\[\\].,;:!?)'])",
                "(?<![\\w@.])@(?<login>\\w(?:[\\w.\\-]*\\w)?)",
                "(?<![\\w\\-])(?<issue>[A-Za-z][A-Za-z0-9_]*-\\d+)(?![\\w\\-])",
                "(?<![0-9A-Za-z])(?<sha>[0-9a-f]{40})(?![0-9A-Za-z])",
                emphasis("bold", "\\*"),
                emphasis("italic", "_"),
                emphasis("strike", "\\-"),
                emphasis("under", "\\+")
        ).joinToString("|"))
    }
}
