/*
 * Callers chain the option methods, each of which returns a MarkupRender. They then call parse,
 * render, removeMarkup or getMentionedEntities on either raw text or an issue.
 */
package jetbrains.youtrack.api.markup

import jetbrains.youtrack.core.persistent.issue.XdIssue
import org.commonmark.node.Node

/**
 * Renders wiki or Markdown text to HTML; the option setters return this builder.
 */
interface MarkupRender {
    fun noCSS(): MarkupRender

    fun absoluteLinks(): MarkupRender

    fun markdown(useMarkdown: Boolean): MarkupRender

    fun contextIssue(issue: XdIssue?): MarkupRender

    fun expandStacktraces(expand: Boolean): MarkupRender

    fun useSettingFromCurrentUserProfile(): MarkupRender

    fun parse(rawText: String): Node

    fun render(rawText: String?): String

    fun render(issue: XdIssue): String

    fun removeMarkup(rawText: String?): String

    fun removeMarkup(issue: XdIssue): String

    /**
     * Gathers every user, issue and article the text refers to into a single MentionedEntities
     * value.
     */
    fun getMentionedEntities(rawText: String?): MentionedEntities
}
