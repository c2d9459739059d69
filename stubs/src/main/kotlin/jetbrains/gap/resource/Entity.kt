// Stands in for the REST library's entity base: id, access checks, the fields a request body provides, and updates from another entity.
package jetbrains.gap.resource

import com.fasterxml.jackson.annotation.JsonIgnore
import javax.ws.rs.ForbiddenException
import javax.ws.rs.core.UriInfo
import jetbrains.gap.resource.pojo.POJO
import jetbrains.gap.resource.pojo.PojoData
import kotlin.reflect.KProperty1

/**
 * Access checks of an entity.
 */
interface Secured {
    fun canAccess(): Boolean
    fun canUpdate(): Boolean
    fun canUpdateProperty(property: KProperty1<*, *>): Boolean
}

/**
 * A REST entity. Its public properties are its JSON fields (see [jetbrains.gap.resource.json.EntityJsonWriter]);
 * an instance read from a request body is a POJO: it holds only the fields the body gave, and
 * [provides] tells which.
 *
 * Access checks: `canAccess()` (may the current user read it), `canUpdate()` (may the user change
 * it), `canUpdateProperty(KProperty1)`; and `assertUpdateAccess()`, which an entity may override (see [EntityAccess]).
 */
abstract class Entity {
    /**
     * The body this instance was read from; null for entities that are not POJOs.
     */
    @get:JsonIgnore
    internal var pojoData: PojoData? = PojoData.takeConstructing(this)

    /**
     * Whether this instance was read from a request body rather than made from stored data.
     */
    @get:JsonIgnore
    val isPojo: Boolean
        get() = this is POJO || pojoData != null

    /**
     * The entity's id; for a POJO, the id the body gave.
     */
    open val id: String
        get() = pojoData?.id ?: ""

    /**
     * Copies into this entity what [that] provides; subclasses name the fields they take.
     */
    open fun updateFrom(that: Entity) {
    }

    /**
     * Whether this entity carries the given field: for a POJO, whether the request body gave it;
     * other entities carry all their fields.
     */
    open fun provides(property: KProperty1<*, *>): Boolean = pojoData?.provides(property.name) ?: true

    /**
     * Fails with 403 when the current user may not change this entity.
     */
    open fun assertUpdateAccess() {
        if (!EntityAccess.canUpdate(this)) throw ForbiddenException("You are not allowed to update this entity.")
    }

    /**
     * Whether the current user may read this entity.
     */
    open fun canAccess(): Boolean = true

    /**
     * Whether the current user may change this entity.
     */
    open fun canUpdate(): Boolean = canAccess()

    /**
     * Whether the current user may change the given property of this entity.
     */
    open fun canUpdateProperty(property: KProperty1<*, *>): Boolean = canUpdate()
}

/**
 * Whether entities of [cls] take values from request bodies: whether the class says what
 * [Entity.updateFrom] copies.
 */
fun takesUpdates(cls: Class<*>): Boolean = cls.getMethod("updateFrom", Entity::class.java).declaringClass != Entity::class.java

/**
 * The access checks an entity or resource declares (by name), with their defaults.
 */
object EntityAccess {
    private fun method(target: Any, name: String, vararg parameterTypes: Class<*>): java.lang.reflect.Method? = try {
        target.javaClass.getMethod(name, *parameterTypes)
    } catch (e: NoSuchMethodException) {
        null
    }

    private fun call(target: Any, method: java.lang.reflect.Method, vararg args: Any?): Any? = try {
        method.isAccessible = true
        method.invoke(target, *args)
    } catch (e: java.lang.reflect.InvocationTargetException) {
        throw e.targetException
    }

    fun canAccess(entity: Any): Boolean = when (entity) {
        is Secured -> entity.canAccess()
        else -> method(entity, "canAccess")?.let { call(entity, it) as? Boolean } ?: true
    }

    fun canUpdate(entity: Any): Boolean = method(entity, "canUpdate")?.let { call(entity, it) as? Boolean } ?: canAccess(entity)

    fun canDelete(entity: Any): Boolean = method(entity, "canDelete")?.let { call(entity, it) as? Boolean } ?: canUpdate(entity)

    fun canUpdateProperty(entity: Any, property: KProperty1<*, *>): Boolean = when (entity) {
        is Secured -> entity.canUpdateProperty(property)
        else -> method(entity, "canUpdateProperty", KProperty1::class.java)?.let { call(entity, it, property) as? Boolean } ?: canUpdate(entity)
    }

    /**
     * Runs the target's `assertUpdateAccess()`, or fails with 403 when it can't be updated.
     */
    fun assertUpdateAccess(target: Any) {
        val check = method(target, "assertUpdateAccess")
        if (check != null) call(target, check)
        else if (!canUpdate(target)) throw ForbiddenException("You are not allowed to update this entity.")
    }

    /**
     * Runs the target's `assertUpdateAccess(KProperty1)`, or fails with 403 when the property can't
     * be updated.
     */
    fun assertUpdateAccess(target: Any, property: KProperty1<*, *>) {
        val check = method(target, "assertUpdateAccess", KProperty1::class.java)
        if (check != null) call(target, check, property)
        else if (!canUpdateProperty(target, property)) throw ForbiddenException("You are not allowed to update ${property.name}.")
    }

    fun assertCanAccess(entity: Any) {
        if (!canAccess(entity)) throw ForbiddenException("You are not allowed to read this entity.")
    }
}

/**
 * A REST resource serving entities of type [T].
 */
interface Resource<T> {
    /**
     * Runs [block] with the time of the request's If-Unmodified-Since header, if it has one.
     */
    fun ifHasUnmodifiedSince(block: (Long) -> Unit) {
        val request = webr.framework.controller.BaseApplication.getRequest() ?: return
        val time = try {
            request.getDateHeader("If-Unmodified-Since")
        } catch (e: IllegalArgumentException) {
            -1L
        }
        if (time >= 0) block(time)
    }
}

/**
 * Lets through the entities the current user can access.
 */
val defaultSecurityFilter: (Entity) -> Boolean = { EntityAccess.canAccess(it) }

/**
 * A property filter that lets through the values (entities) the current user can access.
 */
fun <P> childSecurityFilter(): (P, Any?) -> Boolean = { _, value -> value !is Entity || EntityAccess.canAccess(value) }

/**
 * The first value of a query parameter.
 */
operator fun UriInfo.get(name: String): String? = queryParameters.getFirst(name)
