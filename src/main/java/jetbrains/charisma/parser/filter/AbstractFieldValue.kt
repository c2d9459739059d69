/*
 * Gives field values default behaviour: they match every context, can be intersected, count as
 * primary, carry no value or range end, display their name and are suggested.
 */
package jetbrains.charisma.parser.filter

import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.user.XdUser

interface AbstractFieldValue<T> : IFieldValue<T> {
    fun matchesContext(context: IContext): Boolean = true

    fun isUnintersectable(): Boolean = false

    override fun isPrimary(): Boolean = true

    override val fieldValue: T? get() = null

    fun getRangeEndName(): String? = null

    fun getDisplayName(filterGroup: IField?, user: XdUser): String? = name
    fun shouldSuggest(): Boolean = true
    /**
     * Ignores the command type by default.
     */
    fun shouldSuggest(command: PredefinedCommandType?): Boolean = true
}
