package jetbrains.youtrack.api.l10n

import java.util.Locale

/**
 * Rewrites stored names when the server locale changes. Translators run in the order of their
 * ordinals, lowest first.
 */
interface ITranslator {
    fun toLocale(fromLocale: Locale, toLocale: Locale)

    fun getOrdinal(): Int
}
