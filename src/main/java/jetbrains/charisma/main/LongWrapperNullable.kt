/*
 * Property delegate that keeps a nullable Long as a primitive property of the wrapped database
 * entity, reading and writing it through PrimitiveAssociationSemantics under the property's name.
 */
package jetbrains.charisma.main

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlin.reflect.KProperty

class LongWrapperNullable<Type : DatabaseEntity> : PropertyDelegate<Type, Long?> {
    constructor(meta: PropertyMetaData<Type, Long?>) : super(meta)

    override fun getValue(thisRef: Type, property: KProperty<*>): Long? {
        // A missing property reads as null, and any stored value is cast to Long.
        val o = PrimitiveAssociationSemantics.get(thisRef.entity as Entity, name(property), null) ?: return null
        return o as Long
    }

    override fun setValue(thisRef: Type, property: KProperty<*>, value: Long?) {
        val propertyName = name(property)
        PrimitiveAssociationSemantics.set(thisRef.entity as Entity, propertyName, value, Long::class.java)
    }

    /**
     * Gives a fresh delegate bound to other metadata.
     */
    override fun cloneWith(meta: PropertyMetaData<Type, Long?>): LongWrapperNullable<Type> {
        return LongWrapperNullable(meta)
    }
}
