/*
 * Request body for rendering markup: the text to convert, an optional context issue, and a
 * Markdown flag that defaults to false.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.gaprest.util.SingletonEntity

open class WikificationSource : SingletonEntity() {
    var text: String? by string()
    var issue: Issue? by nullableDelegate()
    var usesMarkdown: Boolean by boolean { false }
}
