/*
 * Loads every messages file once into a snapshot, then answers each lookup from it, trying the
 * asked locale, its language and the default locale in turn. The current locale comes from the
 * logged-in user's profile when a store session is open, else from the server locale bean, else
 * the default. Reload swaps in a fresh snapshot through a volatile field, so readers see either
 * the old one or the new one whole.
 */
package jetbrains.youtrack.core.l10n

import jetbrains.exodus.database.TransientEntityStore
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull
import jetbrains.youtrack.core.service.ServerLocaleProvider
import mu.KLogging
import org.springframework.core.io.support.PathMatchingResourcePatternResolver
import org.springframework.stereotype.Component
import java.util.Locale
import java.util.Properties
import java.util.concurrent.ConcurrentHashMap

/**
 * Reads the messages from the `messages*.properties` files of this package on the class path:
 * `messages.properties` holds them in the default locale, `messages_<locale id>.properties` in
 * another one. A message missing in a locale is taken from the default one, a key missing there
 * stands for itself.
 */
@Component("localizer")
class Localizer : ILocalizer {

    private class LocaleEntry(override val locale: Locale) : ILocaleEntrty {
        override val name: String get() = locale.getDisplayName(locale)
        override val community: Boolean get() = false
    }

    /**
     * The entries are derived from the same map, so one volatile read gives messages and locale
     * list that agree.
     */
    private class Bundles(val messages: Map<Locale, Properties>) {
        val entries: List<ILocaleEntrty> = messages.keys.map { LocaleEntry(it) }
    }

    @Volatile
    private var bundles: Bundles = load()

    /**
     * Keys already warned about, so each missing key is logged once until the next reload.
     */
    private val missingKeys = ConcurrentHashMap.newKeySet<String>()

    override val locale: Locale
        get() = userLocale() ?: serverLocale

    override val serverLocale: Locale
        get() = (ServiceLocator.getOptionalBean("serverLocaleProvider") as ServerLocaleProvider?)?.serverLocale
                ?: ILocalizer.DEFAULT_LOCALE

    override val allLocales: List<ILocaleEntrty>
        get() = bundles.entries

    override fun byLocaleId(id: String): ILocaleEntrty? = bundles.entries.firstOrNull { it.locale.toString() == id }

    override fun localizedMsg(key: String, vararg args: Any?): String = getMsgInLocale(key, locale, *args)

    override fun localizedMsgInServerLocale(key: String, vararg args: Any?): String = getMsgInLocale(key, serverLocale, *args)

    override fun getDefaultMsg(key: String, vararg args: Any?): String = getMsgInLocale(key, ILocalizer.DEFAULT_LOCALE, *args)

    override fun getMsgInLocale(key: String, locale: Locale, vararg args: Any?): String {
        val messages = bundles.messages
        // Reads the map once, so a concurrent reload can't mix snapshots in one lookup; for de_CH
        // it tries de_CH, then de, then en_US, and falls back to the key itself.
        val text = candidates(locale).firstNotNullOfOrNull { messages[it]?.getProperty(key) } ?: run {
            if (missingKeys.add(key)) logger.warn { "No message for key $key" }
            key
        }
        return format(text, args)
    }

    override fun reload() {
        bundles = load()
        // Cleared after the swap so that keys still missing from the new messages are logged
        // again.
        missingKeys.clear()
    }

    /**
     * The locale itself, its language alone, then the default locale.
     */
    private fun candidates(locale: Locale): List<Locale> =
            listOf(locale, Locale(locale.language), ILocalizer.DEFAULT_LOCALE).distinct()

    /**
     * The locale kept in the profile of the logged-in user, if it is one of the messages' locales.
     */
    private fun userLocale(): Locale? {
        val store = ServiceLocator.getOptionalBean("transientEntityStore") as TransientEntityStore? ?: return null
        // Without a session on this thread the profile can't be read, so the locale getter falls
        // back to the server locale.
        if (store.threadSession == null) return null
        val user = xdLoggedInUserOrNull ?: return null
        val id = user.entity.getLink("profile")?.getProperty("locale") as String? ?: return null
        // A profile may hold en-US while entries are matched by Locale.toString() as en_US; a
        // locale without a messages file gives null.
        return byLocaleId(id.replace('-', '_'))?.locale
    }

    companion object : KLogging() {
        private const val LOCATION = "jetbrains/youtrack/core/l10n/"
        private const val BASE_NAME = "messages"
        private val PLACEHOLDER = Regex("\\{(\\d+)}")

        private fun load(): Bundles {
            val resources = PathMatchingResourcePatternResolver(Localizer::class.java.classLoader)
                    .getResources("classpath*:$LOCATION$BASE_NAME*.properties")
            val messages = LinkedHashMap<Locale, Properties>()
            // Sorted so messages.properties is read before the locale files; files of one locale
            // found more than once on the class path merge, later ones overriding keys.
            for (resource in resources.sortedBy { it.filename }) {
                val suffix = resource.filename?.removePrefix(BASE_NAME)?.removeSuffix(".properties") ?: continue
                // An empty suffix is the default file; a suffix that isn't a locale id skips the
                // file.
                val locale = if (suffix.isEmpty()) ILocalizer.DEFAULT_LOCALE else localeOf(suffix.removePrefix("_")) ?: continue
                val properties = messages.getOrPut(locale) { Properties() }
                // Read as UTF-8, not as the ISO-8859-1 that Properties.load assumes for a stream.
                resource.inputStream.reader(Charsets.UTF_8).use { properties.load(it) }
            }
            logger.debug { "Messages read in ${messages.keys}" }
            return Bundles(messages)
        }

        private fun localeOf(id: String): Locale? {
            val parts = id.split('_')
            return when (parts.size) {
                1 -> Locale(parts[0])
                2 -> Locale(parts[0], parts[1])
                3 -> Locale(parts[0], parts[1], parts[2])
                else -> null
            }
        }

        /**
         * Replaces {n} by args[n]; an index past the arguments keeps its placeholder, so "{0} of
         * {2}" with ("a", "b") gives "a of {2}".
         */
        private fun format(text: String, args: Array<out Any?>): String =
                if (args.isEmpty()) text else PLACEHOLDER.replace(text) { m ->
                    val i = m.groupValues[1].toInt()
                    if (i < args.size) args[i].toString() else m.value
                }
    }
}
