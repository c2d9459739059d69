package jetbrains.youtrack.core.service

import java.util.Locale

/**
 * The locale the server speaks in where no user's own locale applies.
 */
interface ServerLocaleProvider {
    val serverLocale: Locale
}
