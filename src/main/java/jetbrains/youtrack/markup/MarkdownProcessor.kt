/*
 * Turns markdown, either raw text or an issue's cached parse tree, into HTML or plain text using
 * commonmark. Both processors parse with the same extension list and differ only in the renderer
 * they plug in. The issue-based entry points try the issue's caches first. If restoring a cached
 * tree fails, they log the error, queue a rebuild of the cache entry when the database is
 * writable, and fall back to parsing the raw description. Parsing and HTML rendering run inside
 * markdownContext, which receives the issue and the rendering flags. Mention extraction reuses the
 * same parse and walks the resulting tree for entity links.
 */
package jetbrains.youtrack.markup

import jetbrains.charisma.persistence.customfields.userActionJobProcessor
import jetbrains.charisma.persistent.TransactionalImpersonatingJob
import jetbrains.youtrack.api.markup.MentionedEntities
import jetbrains.youtrack.config.persistentDataEnvironment
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.markup.cache.cachedBareDescription
import jetbrains.youtrack.markup.cache.cachedDescription
import jetbrains.youtrack.markup.cache.parseAndCacheDescriptionTree
import jetbrains.youtrack.markup.extensions.ArticleLink
import jetbrains.youtrack.markup.extensions.ChecklistExtension
import jetbrains.youtrack.markup.extensions.CustomTablesExtension
import jetbrains.youtrack.markup.extensions.GoogleDocsExtension
import jetbrains.youtrack.markup.extensions.ImageNameWithQuotesExtension
import jetbrains.youtrack.markup.extensions.IssueAttachmentExtension
import jetbrains.youtrack.markup.extensions.IssueLink
import jetbrains.youtrack.markup.extensions.ProjectDocumentLinkExtension
import jetbrains.youtrack.markup.extensions.SHA1Extension
import jetbrains.youtrack.markup.extensions.StacktraceExtension
import jetbrains.youtrack.markup.extensions.UserLink
import jetbrains.youtrack.markup.extensions.UserLinkExtension
import jetbrains.youtrack.markup.renderer.AttachmentNodeRenderer
import jetbrains.youtrack.markup.renderer.CheckboxListRemoveMarkupNodeRenderer
import jetbrains.youtrack.markup.renderer.CodeBlockNodeRenderer
import jetbrains.youtrack.markup.renderer.EntityLinkRemoveMarkupNodeRenderer
import jetbrains.youtrack.markup.renderer.EscapingTextRenderer
import jetbrains.youtrack.markup.renderer.HeadingRemoveMarkupNodeRenderer
import jetbrains.youtrack.markup.renderer.HtmlRemoveMarkupNodeRenderer
import jetbrains.youtrack.markup.renderer.ImageRemoveMarkupNodeRenderer
import jetbrains.youtrack.markup.renderer.InlineCodeNodeRenderer
import jetbrains.youtrack.markup.renderer.LinkNodeRenderer
import jetbrains.youtrack.markup.renderer.LinkUnfurlRemoveMarkupNodeRenderer
import jetbrains.youtrack.markup.renderer.SanitizingHtmlRenderer
import jetbrains.youtrack.markup.renderer.StyledListNodeRenderer
import jetbrains.youtrack.markup.renderer.TableAttributeProvider
import jetbrains.youtrack.markup.renderer.VideoNodeRenderer
import mu.KLogging
import org.commonmark.Extension
import org.commonmark.ext.autolink.AutolinkExtension
import org.commonmark.ext.gfm.strikethrough.StrikethroughExtension
import org.commonmark.ext.image.attributes.ImageAttributesExtension
import org.commonmark.node.AbstractVisitor
import org.commonmark.node.Link
import org.commonmark.node.Node
import org.commonmark.parser.Parser
import org.commonmark.renderer.Renderer
import org.commonmark.renderer.html.HtmlRenderer
import org.commonmark.renderer.text.TextContentRenderer

class MarkdownProcessor {
    companion object : KLogging()

    /**
     * Base class that shares one extension setup between parsing and rendering; subclasses supply
     * only the renderer.
     */
    abstract class Processor {
        val extensions: List<Extension> = listOf(
                UserLinkExtension(),
                AutolinkExtension.create(),
                ImageNameWithQuotesExtension(),
                IssueAttachmentExtension(),
                ProjectDocumentLinkExtension(),
                StacktraceExtension(),
                ChecklistExtension(),
                CustomTablesExtension(),
                StrikethroughExtension.create(),
                GoogleDocsExtension(),
                SHA1Extension(),
                ImageAttributesExtension.create()
        )

        /**
         * Declared after extensions so that, in property initialization order, the builder
         * receives the filled list rather than null.
         */
        private val parser = Parser.builder().extensions(extensions).build()

        /**
         * Subclasses build this in their own initializers, which run after the base class fields,
         * so they can reuse extensions; render(root) lets callers render a tree obtained
         * elsewhere, such as one deserialized from the cache.
         */
        abstract val renderer: Renderer

        fun parse(rawText: String): Node = parser.parse(rawText)
        fun render(rawText: String): String = renderer.render(parse(rawText))
        fun render(root: Node): String = renderer.render(root)
    }

    /**
     * HTML output: in commonmark, factories added explicitly are consulted before the built-in
     * renderers, so these override default rendering for the node types they handle. The softbreak
     * setting turns a single newline inside a paragraph into a visible line break, and link and
     * image URLs are percent-encoded.
     */
    val issueRenderingProcessor: Processor = object : Processor() {
        override val renderer: HtmlRenderer = HtmlRenderer.builder()
                .extensions(extensions)
                .nodeRendererFactory { StyledListNodeRenderer(it) }
                .nodeRendererFactory { CodeBlockNodeRenderer(it) }
                .nodeRendererFactory { InlineCodeNodeRenderer(it) }
                .nodeRendererFactory { AttachmentNodeRenderer(it) }
                .nodeRendererFactory { VideoNodeRenderer(it) }
                .nodeRendererFactory { EscapingTextRenderer(it) }
                .nodeRendererFactory { LinkNodeRenderer(it) }
                .nodeRendererFactory { SanitizingHtmlRenderer(it) }
                .attributeProviderFactory { TableAttributeProvider() }
                .percentEncodeUrls(true)
                .softbreak("<br/>")
                .build()
    }

    /**
     * Plain-text output, used where markup must be stripped; these renderers replace the default
     * text output for HTML, headings, entity links, unfurls, images and checklists.
     */
    val removeMarkupProcessor: Processor = object : Processor() {
        override val renderer: TextContentRenderer = TextContentRenderer.builder()
                .extensions(extensions)
                .nodeRendererFactory { HtmlRemoveMarkupNodeRenderer(it) }
                .nodeRendererFactory { HeadingRemoveMarkupNodeRenderer(it) }
                .nodeRendererFactory { EntityLinkRemoveMarkupNodeRenderer(it) }
                .nodeRendererFactory { LinkUnfurlRemoveMarkupNodeRenderer(it) }
                .nodeRendererFactory { ImageRemoveMarkupNodeRenderer(it) }
                .nodeRendererFactory { CheckboxListRemoveMarkupNodeRenderer(it) }
                .build()
    }

    /**
     * Runs with absoluteLinks false, noCSS true and expandStackTraces false; it borrows the HTML
     * processor's parser, whose extensions match the text processor's, so the resulting tree suits
     * either renderer.
     */
    fun parse(rawText: String, issue: XdIssue? = null): Node = markdownContext(issue, false, true, false) {
        issueRenderingProcessor.parse(rawText)
    }

    fun render(
            issue: XdIssue,
            absoluteLinks: Boolean,
            noCSS: Boolean,
            expandStackTraces: Boolean
    ): String {
        // Yields null when there is no cached entry or when restoring it throws, so the caller
        // then falls through to parsing the raw description; both paths wrap the output in the
        // same div.
        val descriptionTree = issue.cachedDescription?.let { cached ->
            callCacheErrorSafe(issue) {
                markdownContext(issue, absoluteLinks, noCSS, expandStackTraces) {
                    "<div class=\"wiki text common-markdown\">${issueRenderingProcessor.render(treeSerializer.deserialize(cached))}</div>"
                }
            }
        }
        // Recurses into the raw-text overload, which returns an empty string for a null
        // description.
        return descriptionTree ?: render(issue.description, issue, absoluteLinks, noCSS, expandStackTraces)
    }

    fun render(
            rawText: String?,
            issue: XdIssue?,
            absoluteLinks: Boolean,
            noCSS: Boolean,
            expandStackTraces: Boolean
    ): String {
        // A null text short-circuits to an empty string without entering markdownContext.
        return rawText?.let {
            markdownContext(issue, absoluteLinks, noCSS, expandStackTraces) {
                "<div class=\"wiki text common-markdown\">" + issueRenderingProcessor.render(it) + "</div>"
            } ?: ""
        } ?: ""
    }

    /**
     * Unlike parse and the HTML render, this path does not go through markdownContext.
     */
    fun removeMarkup(rawText: String): String {
        return removeMarkupProcessor.render(rawText)
    }

    fun removeMarkup(issue: XdIssue): String {
        // Lookup order: cached bare text first, then the cached tree rendered as text, and finally
        // the raw description parsed, with null treated as empty.
        issue.cachedBareDescription?.let { return it }

        val descriptionTree = issue.cachedDescription?.let {
            callCacheErrorSafe(issue) {
                removeMarkupProcessor.render(treeSerializer.deserialize(it))
            }
        }

        return descriptionTree ?: removeMarkup(issue.description ?: "")
    }

    /**
     * Catches only Exception, not Error, and returns null so each caller can use its raw-text
     * fallback; the rebuild is only queued, so the current call still renders from the raw
     * description.
     */
    private fun <R> callCacheErrorSafe(issue: XdIssue, block: () -> R): R? {
        return try {
            block()
        } catch (e: Exception) {
            logger.error(
                    "Failed to restore ${issue.idReadable} description from the markdown cache entry ${issue.cachedDescription}",
                    e
            )
            // Rebuild the broken cache entry unless the database is read-only
            if (!persistentDataEnvironment.environmentConfig.envIsReadonly) {
                // The queued job calls parseAndCacheDescriptionTree with the issue as receiver,
                // replacing the entry that failed to restore.
                userActionJobProcessor.queue(object : TransactionalImpersonatingJob() {
                    override fun doExecute() {
                        with(issue) { parseAndCacheDescriptionTree() }
                    }
                })
            }
            null
        }
    }

    /**
     * Every occurrence is collected in document order, so an entity mentioned twice appears twice;
     * ordinary links that are not user, issue or article links are ignored.
     */
    fun getMentionedEntities(rawText: String): MentionedEntities {
        val parseResult = parse(rawText, null)
        val users = ArrayList<XdUser>()
        val issues = ArrayList<XdIssue>()
        val articles = ArrayList<XdArticle>()

        parseResult.accept(object : AbstractVisitor() {
            // The override does not call visitChildren, so a link nested inside another link's
            // children is never reached.
            override fun visit(link: Link?) {
                when (link) {
                    is UserLink -> users.add(link.entity)
                    is IssueLink -> issues.add(link.entity)
                    is ArticleLink -> articles.add(link.entity)
                }
            }
        })

        return MentionedEntities(users, issues, articles)
    }
}
