package jetbrains.youtrack.gaprest.exception

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.pojo.sourceClazz
import kotlin.reflect.KProperty1

/**
 * The error code of a required field that the request leaves out.
 */
fun fieldRequiredError(entityClass: Class<*>, field: String) = "${entityClass.simpleName}.$field-is-required"

/**
 * The error code of a field whose value is not accepted.
 */
fun invalidFieldError(entityClass: Class<*>, field: String) = "${entityClass.simpleName}.$field-is-invalid"

@JvmName("invalidFieldErrorOf")
fun Class<*>.invalidFieldError(field: String) = invalidFieldError(this, field)

/**
 * Fails with a field error unless [entity] provides [property].
 */
fun require(entity: Entity, property: KProperty1<*, *>) {
    if (!entity.provides(property)) {
        throw LocalizedFieldException(property.name, entity.sourceClazz(), fieldRequiredError(entity.sourceClazz(), property.name),
                "Helpers.field_is_required", property.name)
    }
}

@JvmName("requireProperty")
fun <T : Entity> T.require(property: KProperty1<in T, *>) = require(this, property)
