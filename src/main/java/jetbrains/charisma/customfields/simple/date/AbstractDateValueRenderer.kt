/*
 * Renders Long date values as text at a requested level of detail. Primitive and API levels give
 * the raw number. The command level uses a fixed ISO-with-time format, and other levels use the
 * format named in the logged-in user's profile. Without a user, both the format and the time zone
 * come from application defaults. Subclasses map a format name to a formatter.
 */
package jetbrains.charisma.customfields.simple.date

import jetbrains.charisma.customfields.common.AbstractFieldValueRenderer
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.service.userProfileService
import jetbrains.youtrack.api.customfields.DetalizationLevel
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormatter

abstract class AbstractDateValueRenderer(private val nullValue: String) : AbstractFieldValueRenderer() {
    override fun getNullValue(): String = nullValue

    override fun renderSingleValue(value: Any, detalizationLevel: DetalizationLevel): String {
        // A numeric non-Long, such as the Int 5, is rejected as well.
        if (value !is Long) {
            throw IllegalArgumentException("Value of type " + value.javaClass + " is not supported")
        }
        return when (detalizationLevel) {
            DetalizationLevel.PRIMITIVE_NO_LOCALIZATION, DetalizationLevel.PRIMITIVE, DetalizationLevel.API ->
                value.toString()
            DetalizationLevel.COMMAND -> print(commandFormatter, value)
            else -> print(value)
        }
    }

    private fun print(value: Long): String {
        return userFormatter.print(value)
    }

    private fun print(fmt: DateTimeFormatter, value: Long): String {
        // Locale and zone are read on every call, so output follows whoever is logged in at that
        // moment.
        return fmt.withLocale(localizer.locale)
                .withZone(getTimeZone(xdLoggedInUserOrNull))
                .print(value)
    }

    private val commandFormatter: DateTimeFormatter
        get() = getFormatterForName("youtrack.datefieldformat.iso_format_with_time")

    /**
     * This is recomputed on each access rather than cached.
     */
    val userFormatter: DateTimeFormatter
        get() = getFormatterForName(getUserFormatName())
                .withLocale(localizer.locale)
                .withZone(getTimeZone(xdLoggedInUserOrNull))

    protected abstract fun getFormatterForName(formatName: String?): DateTimeFormatter

    protected fun getUserFormatName(): String? {
        val loggedInUser = xdLoggedInUserOrNull
        // The name may be null, and getFormatterForName accepts null.
        return if (loggedInUser != null) userProfileService.getGeneralUserProfile(loggedInUser).dateFieldFormat else xdApplicationMetaData.defaultDateFieldFormat
    }
}

/**
 * A null user falls back to the application-wide time zone.
 */
fun getTimeZone(user: XdUser?): DateTimeZone = when(user) {
    null -> xdApplicationMetaData.timezone
    else -> userProfileService.getGeneralUserProfile(user).timeZone
}
