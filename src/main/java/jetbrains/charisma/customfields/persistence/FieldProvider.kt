/*
 * Finds the parser field for either a custom field prototype or a predefined field presentation.
 * The prototype takes precedence when both are set, and null is returned when neither is.
 */
package jetbrains.charisma.customfields.persistence

import jetbrains.charisma.customfields.plugin.categorizedFieldService
import jetbrains.charisma.keyword.predefinedFieldService
import jetbrains.youtrack.api.parser.IField

interface FieldProvider {
    val predefinedFieldPresentation: String?
    val customFieldPrototype: XdCustomFieldPrototype?
    fun findField(): IField? {
        val prototype = customFieldPrototype
        return when {
            prototype != null -> categorizedFieldService.findCategorizedField(prototype)
            // The property is read again here, and !! throws if this second read returns null.
            predefinedFieldPresentation != null -> predefinedFieldService.findPredefinedField(predefinedFieldPresentation!!)
            else -> null
        }
    }
}
