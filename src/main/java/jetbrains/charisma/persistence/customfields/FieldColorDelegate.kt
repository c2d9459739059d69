/*
 * Backs a FieldStyle property of a database entity with a nullable integer stored under the
 * property's name. Reads wrap the stored number in a new FieldStyle, and writes store the palette
 * index that style resolves to.
 */
package jetbrains.charisma.persistence.customfields

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlin.reflect.KProperty

class FieldColorDelegate<T : DatabaseEntity>(propertyName: String) : PropertyDelegate<T, FieldStyle>(PropertyMetaData<T, FieldStyle>(propertyName, null)) {
    override fun getValue(thisRef: T, property: KProperty<*>): FieldStyle {
        val name = name(property)

        // An unset value reads as null, which FieldStyle treats as index 0.
        return FieldStyle(PrimitiveAssociationSemantics.get(thisRef.entity, name, Int::class.javaObjectType, null) as Int?)
    }

    override fun setValue(thisRef: T, property: KProperty<*>, value: FieldStyle) {
        val name = name(property)
        // Saves the index of the resolved IndexedPallet entry, not the raw index held by the
        // style.
        PrimitiveAssociationSemantics.set(thisRef.entity, name, value.getStyle().index, Int::class.javaObjectType)
    }
}
