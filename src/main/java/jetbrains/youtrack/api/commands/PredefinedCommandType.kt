package jetbrains.youtrack.api.commands

import java.util.Locale
import jetbrains.youtrack.core.l10n.localizer

/**
 * The words a command may begin with before a field value, e.g. "add tag Important"; a command
 * without one sets the value.
 */
@Suppress("EnumEntryName")
enum class PredefinedCommandType {
    add,
    remove,
    unstar;

    /**
     * The word in [locale].
     */
    fun getName(locale: Locale): String = localizer.getMsgInLocale("PredefinedCommandType.$name", locale)
}
