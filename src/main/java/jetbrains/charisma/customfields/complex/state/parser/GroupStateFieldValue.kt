/*
 * A search value that matches issues as a group, resolved or unresolved, instead of by one
 * concrete state. It holds no XdState, so isUnresolved alone carries its meaning to the parser
 * field. It points to the single-state type's alone field and reports itself as unintersectable.
 * The companion gives the localized words for both groups.
 */
package jetbrains.charisma.customfields.complex.state.parser

import java.util.Locale
import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.state.SingleStateFieldType
import jetbrains.charisma.customfields.complex.state.singleStateFieldType
import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.charisma.parser.filter.NullableFieldValue
import jetbrains.youtrack.api.parser.IField

class GroupStateFieldValue(
    val isUnresolved: Boolean,
    name: String,
    description: String,
    shouldSuggest: Boolean = true
) : NullableFieldValue<XdState>(null, name, description, 0, shouldSuggest) {
    private val stateFieldType: SingleStateFieldType = singleStateFieldType

    override fun getAloneField(): IField? {
        return stateFieldType.aloneCustomField
    }

    override fun isUnintersectable(): Boolean {
        return true
    }

    companion object {
        fun getResolvedInLocale(locale: Locale): String {
            return Localization.resolved(locale)
        }

        fun getUnresolvedInLocale(locale: Locale): String {
            return Localization.unresolved(locale)
        }
    }
}
