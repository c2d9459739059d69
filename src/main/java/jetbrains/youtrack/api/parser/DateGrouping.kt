package jetbrains.youtrack.api.parser

/**
 * How the values of date fields are grouped, e.g. by week, when issues are grouped by them.
 */
interface DateGrouping {
    /**
     * The value of the group the date falls in.
     */
    fun period(date: Long?): IFieldValue<*>
}
