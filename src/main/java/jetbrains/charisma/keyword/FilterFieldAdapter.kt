/*
 * Reads and writes a parser field on a persistent entity through up to three slots. Each slot is
 * named by a nullable property or link name and served by predefinedFilterFieldAware,
 * customFilterFieldAware or boardSprintFilterFieldAware. getField tries the slots in that fixed
 * order and returns the first non-null field. setField writes every configured slot, storing the
 * value where that slot's aware matches it and clearing it elsewhere.
 */
package jetbrains.charisma.keyword

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField

open class FilterFieldAdapter(
    private val predefinedFieldIdPropertyName: String?,
    private val customFieldPrototypeLinkName: String?,
    private val boardFieldIdPropertyName: String?
) {

    fun getField(entity: Entity): IField? {
        var field: IField? = null
        // A null name disables its slot, so a later slot is tried only when every earlier one is
        // disabled or empty.
        if (predefinedFieldIdPropertyName != null) {
            field = predefinedFilterFieldAware.getFilterField(entity, predefinedFieldIdPropertyName)
        }

        if (field == null && customFieldPrototypeLinkName != null) {
            field = customFilterFieldAware.getFilterField(entity, customFieldPrototypeLinkName)
        }

        if (field == null && boardFieldIdPropertyName != null) {
            field = boardSprintFilterFieldAware.getFilterField(entity, boardFieldIdPropertyName)
        }

        return field
    }

    fun setField(entity: Entity, value: IField?) {
        // For example, a field matched only by customFilterFieldAware is stored in the custom slot
        // while the predefined and board slots are cleared.
        setField(predefinedFilterFieldAware, entity, predefinedFieldIdPropertyName, value)
        setField(customFilterFieldAware, entity, customFieldPrototypeLinkName, value)
        setField(boardSprintFilterFieldAware, entity, boardFieldIdPropertyName, value)
    }

    fun matches(value: IField): Boolean {
        // This ignores which slot names are configured, so it can return true for a field no slot
        // of this adapter will store.
        return predefinedFilterFieldAware.matches(value) || customFilterFieldAware.matches(value) || boardSprintFilterFieldAware.matches(value)
    }

    private fun setField(aware: FilterFieldAware, entity: Entity, linkName: String?, field: IField?) {
        if (linkName == null) {
            return
        }

        // A null value and a value this aware does not match both clear the slot.
        if (field == null) {
            aware.setFilterField(entity, linkName, null)
        } else if (aware.matches(field)) {
            aware.setFilterField(entity, linkName, field)
        } else {
            aware.setFilterField(entity, linkName, null)
        }
    }
}
