/*
 * Translates the prototypes of supplied custom fields when the system locale changes. For each
 * field that has a prototype it updates aliases and the localized name. A target name already
 * taken by a prototype is collected instead, and after the loop all collected names raise one
 * LogicException. Switching to the default locale clears every prototype's localized name.
 */
package jetbrains.charisma.customfields.predefined

import java.util.HashSet
import java.util.Locale

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.mps.webr.runtime.templateComponent.LogicException
import jetbrains.youtrack.api.l10n.ITranslator
import jetbrains.youtrack.api.l10n.localizationService
import jetbrains.youtrack.core.l10n.ILocalizer

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("suppliedFieldsTranslator")
class SuppliedCustomFieldsTranslator : ITranslator {
    @Autowired
    lateinit var baseSuppliedFields: List<BaseSuppliedField>

    override fun toLocale(fromLocale: Locale, toLocale: Locale) {
        localizationService.setTranslationStatus("Processing custom fields.")
        val defaultLocale = localizationService.isDefaultLocale(toLocale)
        val existingNames = HashSet<String>()
        for (baseSuppliedField in baseSuppliedFields) {
            val fieldName = baseSuppliedField.getFieldName(toLocale)
            val defaultFieldName = baseSuppliedField.getFieldName(ILocalizer.DEFAULT_LOCALE)
            val prototype = baseSuppliedField.prototypeNullable ?: continue
            // A clash counts only for a non-default target whose name differs from the default
            // one. Such a field keeps its old aliases and name, and the loop goes on so all
            // clashes are reported together. Fields handled before the exception remain changed.
            if (!defaultLocale && fieldName != defaultFieldName &&
                    XdCustomFieldPrototype.query(XdCustomFieldPrototype::name eq fieldName).isNotEmpty) {
                existingNames.add(fieldName)
                continue
            }
            // Aliases are replaced only by a non-null, non-empty result; otherwise the stored
            // aliases are kept.
            baseSuppliedField.getAliases(toLocale)?.apply {
                if (isNotEmpty()) {
                    prototype.aliases = this
                }
            }
            if (!defaultLocale)
                prototype.localizedName = fieldName
        }
        // This clears all prototypes, not only those of supplied fields.
        if (defaultLocale) {
            XdCustomFieldPrototype.all().asSequence().forEach {
                it.localizedName = null
            }
        }
        if (existingNames.isNotEmpty()) {
            throw LogicException(Localization.cantTranslate() + existingNames.joinToString(", "))
        }
    }

    override fun getOrdinal(): Int = 50
}
