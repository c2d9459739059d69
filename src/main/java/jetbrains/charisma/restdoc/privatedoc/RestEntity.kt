package jetbrains.charisma.restdoc.privatedoc

import jetbrains.gap.resource.json.EntityJsonWriter
import kotlinx.dnq.XdEntity
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KType
import kotlin.reflect.full.declaredMemberProperties

/**
 * A REST entity class with the fields of its JSON that it declares itself (inherited ones belong
 * to its parent's schema), but those holding stored entities or classes rather than REST values.
 */
class RestEntity(val type: Class<*>, val properties: List<RestEntityProperty>) {
    companion object {
        fun of(type: Class<*>) = RestEntity(type, type.kotlin.declaredMemberProperties
                .filter { property -> EntityJsonWriter.fieldsOf(type).any { it.name == property.name } }
                .filterNot { it.returnType.meta().second.let { type -> XdEntity::class.java.isAssignableFrom(type) || type == Class::class.java } }
                .sortedBy { it.name }
                .map { RestEntityProperty(it.name, it.returnType, it.isAbstract, it !is KMutableProperty1<*, *>) })
    }
}

class RestEntityProperty(val name: String, val returnType: KType, val isAbstract: Boolean, val readonly: Boolean)
