package jetbrains.youtrack.core.l10n

import java.util.Locale

/**
 * A locale that messages are available in.
 */
interface ILocaleEntrty {
    val locale: Locale
    val name: String
    /**
     * Whether the translation comes from the community rather than with the server.
     */
    val community: Boolean
}

/**
 * Messages by key, in the current user's locale, the server's locale or a given one. Arguments
 * replace the placeholders `{0}`, `{1}` … of a message.
 */
interface ILocalizer {
    /**
     * The locale of the current user, else the server's.
     */
    val locale: Locale
    val serverLocale: Locale
    val allLocales: List<ILocaleEntrty>

    /**
     * The entry of a locale id such as `en_US`.
     */
    fun byLocaleId(id: String): ILocaleEntrty?

    fun localizedMsg(key: String, vararg args: Any?): String
    fun localizedMsgInServerLocale(key: String, vararg args: Any?): String
    fun getMsgInLocale(key: String, locale: Locale, vararg args: Any?): String

    /**
     * The message in [DEFAULT_LOCALE].
     */
    fun getDefaultMsg(key: String, vararg args: Any?): String

    /**
     * Reads the messages again.
     */
    fun reload()

    companion object {
        @JvmField
        val DEFAULT_LOCALE: Locale = Locale.US
    }
}
