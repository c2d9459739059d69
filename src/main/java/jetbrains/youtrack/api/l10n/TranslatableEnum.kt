package jetbrains.youtrack.api.l10n

import java.util.Locale

/**
 * A predefined value whose name has a text in each locale.
 */
interface TranslatableEnum {
    fun presentation(locale: Locale): String
}
