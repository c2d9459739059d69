/*
 * Gives translators a lookup of a message key in a given locale.
 */
package jetbrains.youtrack.api.l10n

import java.util.Locale
import jetbrains.youtrack.core.l10n.localizer

abstract class BaseTranslator {
    protected fun getInLocale(key: String, locale: Locale): String = localizer.getMsgInLocale(key, locale)
}
