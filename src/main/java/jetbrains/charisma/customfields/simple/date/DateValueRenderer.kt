/*
 * Date-only counterpart of DateTimeValueRenderer: the same base renderer, but format names resolve
 * through getDateFormatterForName.
 */
package jetbrains.charisma.customfields.simple.date

import jetbrains.charisma.date.DateTimeFormatters

open class DateValueRenderer(nullValueText: String, private val formatters: DateTimeFormatters) : AbstractDateValueRenderer(nullValueText) {
    override fun getFormatterForName(formatName: String?) = formatters.getDateFormatterForName(formatName)
}
