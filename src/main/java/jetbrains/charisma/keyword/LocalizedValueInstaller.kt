/*
 * Registers a localized value in the installer's prefix tree under its name in a given locale, so
 * the parser accepts that word. Subclasses supply the message key and build the value. The
 * no-argument install uses the server locale.
 */
package jetbrains.charisma.keyword

import java.util.Locale

import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.charisma.parser.filter.PrefixTreeInstaller
import jetbrains.youtrack.api.l10n.localizationService
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.parser.api.PrefixCollectionKey

import kotlinx.dnq.XdEntity

public abstract class LocalizedValueInstaller<T : XdEntity, V : BaseFieldValue<*>>(treeName: PrefixCollectionKey<in V, *>) : PrefixTreeInstaller<T, V>(treeName), IPrefixTreeInstaller {
    public override fun install() {
        install(localizer.serverLocale)
    }

    public fun install(locale: Locale) {
        val value = createValue(locale, true)
        add<V>(treeKey, value.name, value)

        // For the default locale, a second, non-suggested value is added under its
        // ILocalizer.DEFAULT_LOCALE name so both spellings parse. It is skipped when both names
        // are equal.
        if (localizationService.isDefaultLocale(locale)) {
            val defaultValue = createValue(ILocalizer.DEFAULT_LOCALE, false)
            if (value.name != defaultValue.name) {
                add<V>(treeKey, defaultValue.name, defaultValue)
            }
        }
    }

    protected abstract fun createValue(locale: Locale, shouldSuggest: Boolean): V

    protected fun getValueName(locale: Locale): String {
        return localizer.getMsgInLocale(getKey(), locale)
    }

    protected abstract fun getKey(): String

    /**
     * Always removes the default-locale name too, whether or not install added it.
     */
    public fun uninstall(locale: Locale) {
        remove(treeKey, getValueName(locale), null)
        remove(treeKey, getValueName(ILocalizer.DEFAULT_LOCALE), null)
    }
}
