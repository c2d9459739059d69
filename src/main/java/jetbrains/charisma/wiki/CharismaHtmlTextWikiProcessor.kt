package jetbrains.charisma.wiki

import java.util.regex.Pattern
import jetbrains.mps.webr.wiki.processor.runtime.utils.AttributeManufacture
import jetbrains.mps.webr.wiki.processor.runtime.utils.TagTitle
import mu.KLogging
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import org.jsoup.safety.Whitelist

/**
 * Makes the processors of the HTML written in a wiki text's `{html}` block: one keeps the safe
 * part of the HTML, the other takes its text.
 */
class CharismaHtmlTextWikiProcessor private constructor() {
    fun createProcessor(input: String?): CharismaHtmlTextWikiProcessorMarkup = CharismaHtmlTextWikiProcessorMarkup(input ?: "")

    fun createRemoveMarkupProcessor(input: String?): CharismaHtmlTextWikiProcessorRemoveMarkup = CharismaHtmlTextWikiProcessorRemoveMarkup(input ?: "")

    companion object {
        private val instance = CharismaHtmlTextWikiProcessor()

        @JvmStatic
        fun getInstance() = instance
    }
}

/**
 * Keeps the elements and attributes of the HTML that are safe to show, passes the attributes
 * through the attribute filter, links the issue ids of its text, and wraps it in a `div` of the
 * given style class.
 */
class CharismaHtmlTextWikiProcessorMarkup internal constructor(private val input: String) {
    private var attributeManufacture: AttributeManufacture? = null
    private var additionalHtmlStyleClass: String? = null
    private var queryLinkContextProvider: WikiAppContextProvider? = null
    private var issueLinkAppContextProvider: WikiAppContextProvider? = null
    private var issueLinkLogoUrl: String? = null

    fun setCharismaHtmlTextWikiProcessor_attributeManufacture(value: AttributeManufacture?) = apply { attributeManufacture = value }

    fun setCharismaHtmlTextWikiProcessor_additionalHtmlStyleClass(value: String?) = apply { additionalHtmlStyleClass = value }

    fun setQueryLinkcontextProvider(value: WikiAppContextProvider?) = apply { queryLinkContextProvider = value }

    fun setIssueLinkappContextProvider(value: WikiAppContextProvider?) = apply { issueLinkAppContextProvider = value }

    fun setIssueLinklogoUrl(value: String?) = apply { issueLinkLogoUrl = value }

    /**
     * The processed HTML; when processing fails, the input escaped.
     */
    fun processSafe(): String? = try {
        process()
    } catch (e: Exception) {
        logger.warn(e) { "Can't process HTML of wiki markup" }
        "<pre>${escapeHtml(input)}</pre>"
    }

    private fun process(): String {
        val safe = Jsoup.clean(input, "", Whitelist.relaxed().addAttributes(":all", "class", "title"), Document.OutputSettings().prettyPrint(false))
        val body = Jsoup.parseBodyFragment(safe).body()
        for (element in body.select("*")) {
            if (element === body) continue
            if (element.tagName() == "a" && !element.hasAttr("target")) element.attr("target", "_blank")
            val filter = attributeManufacture ?: continue
            val title = TagTitle(element.tagName())
            for (attribute in element.attributes().asList()) {
                val made = filter.create(attribute.key, attribute.value, title)
                if (made.key != attribute.key) element.removeAttr(attribute.key)
                element.attr(made.key, made.value)
            }
        }
        linkIssueIds(body)
        val styleClass = additionalHtmlStyleClass?.let { " class=\"${escapeHtml(it)}\"" } ?: ""
        return "<div$styleClass>${body.html()}</div>"
    }

    /**
     * Turns the ids of the issues the current user can see, in text outside links, into links to them.
     */
    private fun linkIssueIds(root: Element) {
        val provider = issueLinkAppContextProvider ?: return
        val texts = root.select("*").filter { it.tagName() != "a" && it.parents().none { p -> p.tagName() == "a" } }.flatMap { it.textNodes() }
        for (node in texts) {
            val text = node.wholeText
            val m = ISSUE_ID.matcher(text)
            var last = 0
            val pieces = ArrayList<Node>()
            while (m.find()) {
                val issue = provider.getIssueById(m.group()) ?: continue
                pieces.add(TextNode(text.substring(last, m.start())))
                pieces.add(Element("a").attr("href", issue.getUrl(false)).attr("class", "issue-link").text(issue.getIdReadable()))
                last = m.end()
            }
            if (pieces.isEmpty()) continue
            pieces.add(TextNode(text.substring(last)))
            pieces.forEach { node.before(it) }
            node.remove()
        }
    }

    companion object : KLogging() {
        private val ISSUE_ID = Pattern.compile("(?<![\\w\\-])[A-Za-z][A-Za-z0-9_]*-\\d+(?![\\w\\-])")
    }
}

/**
 * The text of the HTML.
 */
class CharismaHtmlTextWikiProcessorRemoveMarkup internal constructor(private val input: String) {
    fun processSafe(): String? = Jsoup.parse(input).text()
}
