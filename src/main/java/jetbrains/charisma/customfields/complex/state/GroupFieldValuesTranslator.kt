/*
 * When the interface switches between locales, reinstalls the single state and single version
 * field types for the new locale. It sets a status message first and then updates both field types
 * in turn.
 */
package jetbrains.charisma.customfields.complex.state

import java.util.Locale
import jetbrains.youtrack.api.l10n.ITranslator
import jetbrains.youtrack.api.l10n.localizationService
import jetbrains.charisma.customfields.complex.version.singleVersionFieldType
import org.springframework.stereotype.Component

@Component
class GroupFieldValuesTranslator : ITranslator {

    override fun toLocale(fromLocale: Locale, toLocale: Locale) {
        localizationService.setTranslationStatus("Updating indexes.")
        // Both field types get the same from and to locale pair, with state installed before
        // version.
        singleStateFieldType.installInLocale(fromLocale, toLocale)
        singleVersionFieldType.installInLocale(fromLocale, toLocale)
    }

    override fun getOrdinal(): Int {
        return 100
    }
}
