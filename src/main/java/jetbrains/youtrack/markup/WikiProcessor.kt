/*
 * Turns raw wiki markup into HTML, into text with the markup removed, or into the lists of users
 * and issues the text mentions. Each public method gets a new processor for the text from the
 * CharismaWikiProcessor singleton. It then sets the base URL and logo URL from cached helpers, an
 * HTML wrapper, and one context provider that serves both query links and issue links, before
 * calling processSafe. render and getMentionedEntities share doRender; getMentionedEntities throws
 * away the rendered output and reads only the mention lists that the run filled in.
 */
package jetbrains.youtrack.markup

import jetbrains.charisma.main.doInRootServletUrl
import jetbrains.charisma.wiki.CharismaWikiProcessor
import jetbrains.charisma.wiki.CharismaWikiProcessorMarkup
import jetbrains.charisma.wiki.CharismaWikiProcessorRemoveMarkup
import jetbrains.mps.webr.runtime.util.ContentBuilder
import jetbrains.mps.webr.wiki.processor.runtime.utils.AttributeManufacture
import jetbrains.youtrack.api.markup.MentionedEntities
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.markup.wiki.ImgAttributeCreator
import jetbrains.youtrack.markup.wiki.LinkAttributeCreator
import jetbrains.youtrack.markup.wiki.YouTrackHtmlProcessorWrapper
import jetbrains.youtrack.markup.wiki.YouTrackWikiAppContextProvider
import jetbrains.youtrack.markup.wiki.YouTrackWikiIssueAdapter
import jetbrains.youtrack.markup.wiki.YouTrackWikiUserAdapter

class WikiProcessor {

    /**
     * WARNING. This method expects to be called in transaction.
     */
    fun render(rawText: String, issue: XdIssue?, absoluteLinks: Boolean, expandTraces: Boolean): String = doRender(CharismaWikiProcessor.getInstance().createProcessor(rawText) as CharismaWikiProcessorMarkup, absoluteLinks, expandTraces, issue)

    /**
     * Builds a separate processor with no link flags, no attribute filter and no context issue.
     * The result is the processSafe output with no builder context.
     */
    fun removeMarkup(rawText: String): String {
        // replaceFirst with a String argument matches it literally and rewrites only the first
        // occurrence, so any later "{html class=mailbox}" tags pass through unchanged.
        val text: String = rawText.replaceFirst("{html class=mailbox}", "{html}")

        val wikiProcessor = CharismaWikiProcessor.getInstance().createRemoveMarkupProcessor(text) as CharismaWikiProcessorRemoveMarkup
        wikiProcessor.charismaWikiProcessor_baseUrl = getBaseUrlTxnCacheable()
        wikiProcessor.issueLinklogoUrl = getLogoUrlTxnCacheable()
        wikiProcessor.charismaWikiProcessor_htmlProcessorWrapper = YouTrackHtmlProcessorWrapper()
        val provider = YouTrackWikiAppContextProvider()
        wikiProcessor.queryLinkcontextProvider = provider
        wikiProcessor.issueLinkappContextProvider = provider
        return wikiProcessor.processSafe()
    }

    fun getMentionedEntities(rawText: String): MentionedEntities {
        val wikiProcessor = CharismaWikiProcessor.getInstance().createProcessor(rawText) as CharismaWikiProcessorMarkup
        wikiProcessor.charismaWikiProcessor_htmlProcessorWrapper = YouTrackHtmlProcessorWrapper()
        // Runs a full render with relative links, collapsed traces and no context issue only to
        // fill the mention lists; the returned HTML is dropped.
        doRender(wikiProcessor, false, false, null)
        // Only mentions wrapped in the YouTrack adapter types are kept and unwrapped; any other
        // mention objects are silently dropped. The third list is always empty.
        return MentionedEntities(
                wikiProcessor.IssueLinkmentionedUsers
                        .filterIsInstance<YouTrackWikiUserAdapter>()
                        .map { it.user },
                wikiProcessor.IssueLinkmentionedIssues
                        .filterIsInstance<YouTrackWikiIssueAdapter>()
                        .map { it.issue },
                emptyList()
        )
    }

    private fun doRender(processor: CharismaWikiProcessorMarkup, absoluteLinks: Boolean, expandTraces: Boolean, issue: jetbrains.youtrack.core.persistent.issue.XdIssue?): String {
        // The single absoluteLinks flag drives three settings: the workflow flag, global issue
        // links and global query links.
        processor.charismaWikiProcessor_fromWorkflow = absoluteLinks
        processor.issueLinkuseGlobalLinks = absoluteLinks
        processor.queryLinkuseGlobalLinks = absoluteLinks
        processor.livePreviewMode = true
        processor.charismaWikiProcessor_exceptionsExpanded = expandTraces

        // Image attributes are produced only when a context issue is given; without one, only link
        // attributes are filtered.
        processor.charismaWikiProcessor_attrFilter = if (issue == null) AttributeManufacture(LinkAttributeCreator()) else AttributeManufacture(LinkAttributeCreator(), ImgAttributeCreator(issue))
        processor.charismaWikiProcessor_htmlProcessorWrapper = YouTrackHtmlProcessorWrapper()
        processor.charismaWikiProcessor_baseUrl = getBaseUrlTxnCacheable()
        processor.issueLinklogoUrl = getLogoUrlTxnCacheable()
        val provider = YouTrackWikiAppContextProvider()
        processor.queryLinkcontextProvider = provider
        processor.issueLinkappContextProvider = provider

        if (issue != null) processor.issueLinkissue = YouTrackWikiIssueAdapter(issue)
        // The output is an indent, then the processed text, then a newline. Only the processing
        // call runs inside doInRootServletUrl.
        return ContentBuilder.toString({ builderContext ->
            builderContext.appendIndent()
            doInRootServletUrl {
                builderContext.append(processor.processSafe(builderContext))
            }
            builderContext.appendNewLine()
        }, false)
    }

}
