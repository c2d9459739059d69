/*
 * Adds the tag held by a TagFieldValue to an issue or removes it, and renders the command as a
 * localized add or remove message. Both the message and the change depend on the command type. The
 * tag name is shown in bold.
 */
package jetbrains.charisma.parser.filter

import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.tags
import webr.framework.function.HtmlStringUtil

class ExistingTagCommandExecutor(private val commandType: PredefinedCommandType?,
                                 private val value: TagFieldValue) : ICommandExecutor {

    /**
     * A missing tag name gives an empty description rather than null.
     */
    override fun getDebugDescription(): String = value.name.orEmpty()

    override fun getPresentation(): String {
        // The tag name is HTML-escaped before it goes into the span, so its characters show as
        // text rather than markup.
        val d = "<span class=\"bold\">" + HtmlStringUtil.html(getDebugDescription()) + "</span>"
        // Only remove picks the remove message; null and any other type show the add message.
        return when (commandType) {
            PredefinedCommandType.remove -> localizer.localizedMsg("TagFieldValue.Remove_tag_{0}", d)
            else -> localizer.localizedMsg("TagFieldValue.Add_tag_{0}", d)
        }
    }

    override fun execute(issue: XdIssue) {
        when (commandType) {
            // A null command type counts as add; any other type than add removes the tag.
            PredefinedCommandType.add, null -> issue.tags.add(value.fieldValue)
            else -> issue.tags.remove(value.fieldValue)
        }
    }

    override fun isTailCommand(): Boolean = false

    /**
     * No issue field is tied to this command; the change goes through the issue's tags.
     */
    override val field: IField? get() = null

}
