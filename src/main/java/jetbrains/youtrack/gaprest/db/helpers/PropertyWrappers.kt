/*
 * Delegates that keep REST properties as primitive values on stored entities. IntWrapper and
 * StringWrapper take the entity from the REST entity they belong to and the stored name from
 * name(property); an unset value reads as 0 or "". EntityPropertyNullableDelegate instead gets one
 * entity and a fixed name when it is built, and never uses the REST entity it sits on.
 */
package jetbrains.youtrack.gaprest.db.helpers

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlin.reflect.KProperty

/**
 * A stored integer property of a [DatabaseEntity]; unset reads as zero.
 */
open class IntWrapper<T : DatabaseEntity>(metaData: PropertyMetaData<T, Int> = PropertyMetaData(null, null)) : PropertyDelegate<T, Int>(metaData) {
    /**
     * 0 is passed as the default, so a stored 0 and an unset value look the same to callers.
     */
    override fun getValue(thisRef: T, property: KProperty<*>): Int =
            PrimitiveAssociationSemantics.get(thisRef.entity, name(property), Int::class.javaObjectType, 0) as Int

    override fun setValue(thisRef: T, property: KProperty<*>, value: Int) {
        PrimitiveAssociationSemantics.set(thisRef.entity, name(property), value)
    }

    /**
     * Builds a new delegate with the new metadata and the same storage behaviour.
     */
    override fun cloneWith(meta: PropertyMetaData<T, Int>): PropertyDelegate<T, Int> = IntWrapper(meta)
}

/**
 * A stored string property of a [DatabaseEntity].
 */
open class StringWrapper<T : DatabaseEntity>(metaData: PropertyMetaData<T, String> = PropertyMetaData(null, null)) : PropertyDelegate<T, String>(metaData) {
    /**
     * "" is the default, so an unset string is never returned as null.
     */
    override fun getValue(thisRef: T, property: KProperty<*>): String =
            PrimitiveAssociationSemantics.get(thisRef.entity, name(property), String::class.java, "") as String

    override fun setValue(thisRef: T, property: KProperty<*>, value: String) {
        PrimitiveAssociationSemantics.set(thisRef.entity, name(property), value)
    }

    override fun cloneWith(meta: PropertyMetaData<T, String>): PropertyDelegate<T, String> = StringWrapper(meta)
}

/**
 * The property [name] of the stored [entity] (not of the REST entity it is a property of), as a
 * [clazz] value or null.
 */
open class EntityPropertyNullableDelegate<S, V>(val entity: Entity, val clazz: Class<V>, val name: String) : PropertyDelegate<S, V?>() {
    /**
     * The default is null, so an unset value reads as null.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: S, property: KProperty<*>): V? = PrimitiveAssociationSemantics.get(entity, name, clazz, null) as V?

    override fun setValue(thisRef: S, property: KProperty<*>, value: V?) {
        // clazz is passed along with a value that may be null.
        PrimitiveAssociationSemantics.set(entity, name, value, clazz)
    }
}
