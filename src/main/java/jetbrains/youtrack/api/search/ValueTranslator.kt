package jetbrains.youtrack.api.search

import java.util.Locale
import jetbrains.youtrack.api.l10n.TranslatableEnum

/**
 * Translates a value of a search query into another locale.
 */
interface ValueTranslator {
    /**
     * The text of [value] in [locale], or null when it needs no translation.
     */
    fun translateValue(value: Any, valueIdentifier: String?, fromLocale: Locale, locale: Locale, translatableEnums: Iterable<TranslatableEnum>): String?
}
