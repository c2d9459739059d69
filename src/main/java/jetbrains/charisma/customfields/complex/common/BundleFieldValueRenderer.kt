/*
 * Renders bundle-based field values as text and colours. Each value is first converted to an
 * XdField entity. The text is the raw name at the non-localized primitive level and the
 * presentation otherwise. The colour comes from the palette entry at the element's colour index. A
 * null value falls back to the configured null text or to the base colour.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.common.AbstractFieldValueRenderer
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.youtrack.api.customfields.DetalizationLevel
import jetbrains.youtrack.api.customfields.FieldColor
import jetbrains.youtrack.core.color.IndexedPallet
import jetbrains.youtrack.gaprest.db.util.toXdEntity

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.firstOrNull

class BundleFieldValueRenderer(private val nullValue: String) : AbstractFieldValueRenderer() {
    override fun getNullValue(): String {
        return this.nullValue
    }

    override fun renderSingleValue(value: Any, detalizationLevel: DetalizationLevel): String {
        val xdValue: XdField = asXdField(value)
        return if (detalizationLevel == DetalizationLevel.PRIMITIVE_NO_LOCALIZATION) xdValue.name else xdValue.presentation
    }

    public override fun getColor(value: Any?): FieldColor {
        if(value == null) {
            return super.getColor(value)
        }

        // For multi-valued fields only the first element decides the colour; an empty collection
        // or query falls back to the base colour below.
        val actual = when (value) {
             is Iterable<*> -> value.firstOrNull()
             is XdQuery<*> -> value.firstOrNull()
            else -> value
        }
        if (actual == null) {
            return super.getColor(value)
        } else {
            val xdValue: XdField = asXdField(actual)
            val color: IndexedPallet = IndexedPallet.getByIndex(xdValue.colorIndex)
            // White stands for no colour, so both foreground and background are left null.
            return if (color === IndexedPallet.WHITE) FieldColor(null, null) else FieldColor(color.fg, color.bg)
        }
    }

    private fun asXdField(value: Any): XdField {
        val o = value.toXdEntity()
        if (o !is XdField) {
            // Rejects values whose entity is not an XdField, reporting the runtime class of the
            // original value.
            throw IllegalArgumentException("Value of type " + value.javaClass + " is not supported")
        } else {
            return o
        }
    }
}
