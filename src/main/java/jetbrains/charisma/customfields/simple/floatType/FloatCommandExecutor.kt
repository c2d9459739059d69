/*
 * Wraps a field and a double as a command: the field is reported back as the command's field, and
 * execute writes the value through that field's prototype.
 */
package jetbrains.charisma.customfields.simple.floatType

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssue

/**
 * Command that writes one fixed double to the field's prototype on each issue it runs against.
 */
class FloatCommandExecutor (val categorizedField: CategorizedCustomField,
                            val value: Double) : ICommandExecutor {
    override val field: IField
        get() = categorizedField

    override fun isTailCommand(): Boolean =
            false

    /**
     * Uses Double.toString rather than the shared formatter, so 2.0 gives "2.0" here but "2" in
     * the presentation.
     */
    override fun getDebugDescription(): String =
            value.toString()

    /**
     * The value goes through FloatFieldType.formatter, so at most five fraction digits appear,
     * inside a bold span.
     */
    override fun getPresentation(): String =
            Localization.setValueCommandDescription.invoke(categorizedField.presentation,
                "<span class=\"bold\">" + FloatFieldType.formatter.format(value) + "</span>") as String

    override fun execute(issue: XdIssue) {
        categorizedField.prototype.setValue(issue, value)
    }
}
