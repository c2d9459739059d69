package jetbrains.youtrack.gaprest.db

import jetbrains.exodus.entitystore.Entity
import kotlin.reflect.KClass

/**
 * Makes REST entities of stored entities.
 */
object XodusDatabase {
    /**
     * An entity of [clazz] (made with its constructor without arguments) standing for [entity].
     */
    fun <T : DatabaseEntity> wrap(clazz: Class<T>, entity: Entity): T {
        val constructor = clazz.getDeclaredConstructor()
        constructor.isAccessible = true
        return bind(constructor.newInstance(), entity)
    }

    inline fun <reified T : DatabaseEntity> wrap(entity: Entity): T = wrap(T::class.java, entity)

    /**
     * An entity of [clazz] made with the constructor that takes [args], standing for [entity].
     */
    fun <T : DatabaseEntity> wrap(clazz: KClass<T>, entity: Entity, vararg args: Any?): T {
        val constructor = clazz.java.declaredConstructors.firstOrNull { c ->
            c.parameterCount == args.size && c.parameterTypes.zip(args).all { (type, arg) -> arg == null && !type.isPrimitive || type.kotlin.javaObjectType.isInstance(arg) }
        } ?: throw IllegalArgumentException("${clazz.java.name} has no constructor for ${args.size} arguments")
        constructor.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        return bind(constructor.newInstance(*args) as T, entity)
    }

    /**
     * An entity of the class [classes] names for [entity]'s type.
     */
    fun wrapWithTypeNames(classes: Map<String, Class<out DatabaseEntity>>, entity: Entity): DatabaseEntity =
            wrap(classes[entity.type] ?: throw IllegalArgumentException("No REST class for entity type ${entity.type}"), entity)

    private fun <T : DatabaseEntity> bind(wrapper: T, entity: Entity): T {
        wrapper.entity = entity
        return wrapper
    }
}
