package jetbrains.charisma.restdoc.privatedoc

import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KType
import kotlin.reflect.full.declaredMemberProperties

/**
 * A REST entity class with the properties it declares itself (inherited ones belong to its parent's
 * schema).
 */
class RestEntity(val type: Class<*>, val properties: List<RestEntityProperty>) {
    companion object {
        fun of(type: Class<*>) = RestEntity(type, type.kotlin.declaredMemberProperties
                .sortedBy { it.name }
                .map { RestEntityProperty(it.name, it.returnType, it.isAbstract, it !is KMutableProperty1<*, *>) })
    }
}

class RestEntityProperty(val name: String, val returnType: KType, val isAbstract: Boolean, val readonly: Boolean)
