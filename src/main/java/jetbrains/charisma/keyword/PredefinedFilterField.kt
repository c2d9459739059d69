/*
 * A REST-facing filter field backed by a predefined IField, whose id and presentation come from
 * that base field.
 */
package jetbrains.charisma.keyword

import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.exception.require

@RestPublic
open class PredefinedFilterField(_baseField: IField? = null) : FilterField(_baseField) {
    override val id: String get() = baseField.uniqueId
    override val presentation: String get() = baseField.presentation

    /**
     * Looks the id up through predefinedFieldService and wraps the match, or returns null when the
     * id is unknown.
     */
    override fun find(id: String): FilterField? {
        val field = predefinedFieldService.findPredefinedField(id)
        return if (field == null) null else PredefinedFilterField(field)
    }

    /**
     * Requires an id, then checks whether the field found by that id is among the service's
     * instant fields.
     */
    val instant: Boolean
        get() {
            require(this, FilterField::id)
            return predefinedFieldService.instantFields.contains(predefinedFieldService.findPredefinedField(id))
        }

    /**
     * Simple predefined fields don't need any special access rights to be viewable or filterable.
     * @return this field's viewability
     */
    override fun canAccess() = true
}
