/*
 * Exposes wikify on XdIssue for workflow scripts, turning Markdown or YouTrack Wiki text into
 * HTML. The one-argument form takes the markup type from the issue's usesMarkdown and delegates to
 * the two-argument form, which renders through markupRenderFactory.
 */
@file:JvmName("WorkflowExtensionsKt")

package jetbrains.youtrack.markup

import jetbrains.charisma.service.markupRenderFactory
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiDocReturns
import jetbrains.youtrack.core.annotations.ApiJsIgnore
import jetbrains.youtrack.core.annotations.ApiJsOptional
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiSince
import jetbrains.youtrack.core.persistent.issue.XdIssue

/**
 * Overload used when the flag is omitted; for example, an issue with usesMarkdown false renders
 * the text as YouTrack Wiki.
 */
@ApiMethod(scopes = [])
@ApiJsIgnore
fun XdIssue.wikify(
        text: String
): String = wikify(text, this.usesMarkdown)

@ApiDoc("Converts text with Markdown or YouTrack Wiki markup to HTML. Use this method to send \"pretty\" notifications.\n@example\nissue.Assignee.notify('Comment added:', issue.wikify(comment.text, comment.isUsingMarkdown));")
@ApiDocReturns("The wikified string.")
@ApiMethod(scopes = [])
fun XdIssue.wikify(
        @ApiDoc("The string of text to convert to HTML.") text: String,
        @ApiJsOptional @ApiSince(value = "2018.1.40100") @ApiDoc("If `true`, the markup is parsed as Markdown. If `false`, the markup is parsed as YouTrack Wiki. If omitted, issue.isUsingMarkdown is used implicitly.") usingMarkdown: Boolean
): String {
    // A new builder is created per call, with absolute links, this issue as context and the markup
    // chosen by usingMarkdown.
    return markupRenderFactory.createBuilder().absoluteLinks().markdown(usingMarkdown).contextIssue(this).render(text)
}
