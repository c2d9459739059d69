/*
 * Describes a color style by palette index for REST output: the index doubles as the id and
 * selects an IndexedPallet entry whose background and foreground colors are published. A null
 * index counts as 0 in every getter.
 */
package jetbrains.charisma.persistence.customfields

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.color.IndexedPallet
import jetbrains.youtrack.gaprest.exception.LocalizedFieldException

@RestPublic
open class FieldStyle(private val index: Int? = 0): Entity() {

    override val id: String get() {
        return (index ?: 0).toString()
    }

    @JsonIgnore
    fun getStyle(): IndexedPallet {
        return IndexedPallet.getByIndex(index ?: 0)
    }

    val background: String?
        get() {
            return getStyle().bg
        }

    val foreground: String?
        get() {
            return getStyle().fg
        }

    override fun canAccess(): Boolean {
        return true
    }

    /**
     * Rebuilds a style from the id string, e.g. index null gives id "0" and FieldStyle(0); a
     * non-numeric id raises a localized error on the "id" field.
     */
    fun save(): FieldStyle {
        val parseInt: Int
        try {
            parseInt = id.toInt()
        } catch (nfe: NumberFormatException) {
            throw LocalizedFieldException("id", FieldStyle::class.java, messageKey = "FieldColor.incorrect_style_id_provided")
        }
        return FieldStyle(parseInt)
    }
}
