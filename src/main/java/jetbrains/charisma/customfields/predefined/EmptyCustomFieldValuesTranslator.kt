/*
 * Implements ITranslator.toLocale by rewriting the empty-value text of each injected
 * BaseSuppliedField into the target locale. For each field it checks the prototype's defaults and
 * then every project-level instance of that prototype. Any text still equal to the field's
 * emptyFieldText is replaced with the result of getEmptyFieldTextInLocale(toLocale).
 */
package jetbrains.charisma.customfields.predefined

import java.util.Locale

import jetbrains.youtrack.api.l10n.ITranslator
import jetbrains.youtrack.api.l10n.getLocalizationService

import kotlinx.dnq.query.asSequence

import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("emptyFieldValuesTranslator")
class EmptyCustomFieldValuesTranslator : ITranslator {
    @Autowired
    lateinit var baseSuppliedFields: List<BaseSuppliedField>

    override fun getOrdinal() = 50

    /**
     * For example, if a project field still holds the field's default empty text, it gets the
     * toLocale text, while a project field edited to some other wording keeps it.
     */
    override fun toLocale(fromLocale: Locale, toLocale: Locale) {
        getLocalizationService().setTranslationStatus("Processing empty field values")

        for (suppliedField in baseSuppliedFields) {
            val prototype = suppliedField.prototype
            val defaultEmptyValue = suppliedField.emptyFieldText
            val emptyValue = suppliedField.getEmptyFieldTextInLocale(toLocale)
            logger.info("Translating empty value for suppliedField ${suppliedField.fieldName} from '$defaultEmptyValue' to '$emptyValue'")

            // Only values still equal to the default text are replaced, customized ones are kept
            if (prototype.defaults.nullValueText == defaultEmptyValue) {
                prototype.defaults.nullValueText = emptyValue
            }

            logger.info("Translating project custom fields for supplied field ${suppliedField.fieldName}...")
            // The count covers every project field visited, not only those whose text was
            // replaced.
            var count = 0
            for (projectField in prototype.instances.asSequence()) {
                if (projectField.nullValueText == defaultEmptyValue) {
                    projectField.nullValueText = emptyValue
                }
                ++count
            }
            logger.info("Successfully processed ${count} PCF of ${suppliedField.fieldName}")
        }
    }

    companion object : KLogging()
}
