/*
 * Puts a localized "archived" value for group parsing into the prefix tree keyed by
 * archivedGroupValueTreeKey. For each locale, createValue builds a GroupArchivedFieldValue that
 * uses the same message text for both of its first two arguments. Changing locale removes the old
 * locale's entry and then installs the new one.
 */
package jetbrains.charisma.customfields.complex.common.parser

import java.util.Locale
import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.keyword.LocalizedValueInstaller
import jetbrains.youtrack.api.l10n.ITranslator
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.core.l10n.localizer
import org.springframework.stereotype.Component

@Component
open class ArchivedGroupValueInstaller : LocalizedValueInstaller<XdField, GroupArchivedFieldValue>(archivedGroupValueTreeKey), IPrefixTreeInstaller, ITranslator {

    override fun createValue(locale: Locale, shouldSuggest: Boolean): GroupArchivedFieldValue {
        // The text comes from the message for Localization.archived in the requested locale, not
        // in the current one.
        val option = localizer.getMsgInLocale(getKey(), locale)
        return GroupArchivedFieldValue(option, option, shouldSuggest)
    }

    override fun getKey() = Localization.archived

    override fun toLocale(fromLocale: Locale, toLocale: Locale) {
        uninstall(fromLocale)
        install(toLocale)
    }

    override fun getOrdinal() = 200
}
