// Stands in for the REST library's request-body entities (POJOs): reading JSON bodies into entities, adapting them to other entity classes, type ids and field errors.
package jetbrains.gap.resource.pojo

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import java.lang.reflect.Constructor
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.Proxy
import javax.ws.rs.BadRequestException
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.StoredValue
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty1
import kotlin.reflect.KType
import kotlin.reflect.full.isSubclassOf
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.starProjectedType
import kotlin.reflect.jvm.isAccessible
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure
import mu.KLogging
import org.reflections.Reflections
import org.springframework.cglib.proxy.Enhancer
import org.springframework.cglib.proxy.MethodInterceptor
import org.springframework.cglib.proxy.MethodProxy

/**
 * Marks an entity read from a request body whose class allows it (an open class gets a subclass
 * with this mark); [Entity.isPojo] tells it for every entity read from a body.
 */
interface POJO

/**
 * Names the entity class in JSON (`$type`) instead of its simple name.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class CustomTypeId(val id: String)

/**
 * A wrong value of [field] of an entity of [entityClass]; answered with 400.
 */
open class FieldException(val field: String, val entityClass: Class<*>, val code: String = "invalid-field-value", message: String? = null) :
        RuntimeException(message ?: "Invalid value of $field")

/**
 * An entity of no known class read from a request body: it has only the fields of the body.
 */
class MappedPojo : DelegateProvider<MappedPojo>(), POJO

/**
 * The JSON body a POJO was read from.
 */
class PojoData(val json: ObjectNode) {
    val id: String?
        get() = json.get("id")?.takeUnless { it.isNull }?.asText()

    fun provides(name: String) = json.has(name)

    /**
     * The body's values of the properties the entity can't hold itself, by getter name.
     */
    internal val getters = HashMap<String, Any?>()

    companion object {
        private val constructing = ThreadLocal<Pair<Class<*>, PojoData>?>()

        /**
         * The body of the entity of [entityClass] that is being read on this thread, if [entity] is it.
         */
        internal fun takeConstructing(entity: Any): PojoData? {
            val (cls, data) = constructing.get() ?: return null
            if (!cls.isInstance(entity)) return null
            constructing.remove()
            return data
        }

        internal fun <T> construct(cls: Class<*>, data: PojoData, create: () -> T): T {
            val previous = constructing.get()
            constructing.set(cls to data)
            try {
                return create()
            } finally {
                constructing.set(previous)
            }
        }
    }
}

/**
 * The class the entity was made of, without the subclass a POJO may have.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Entity> T.sourceClazz(): Class<T> = PojoReader.sourceClass(javaClass) as Class<T>

/**
 * [entity] as an entity of [clazz]: itself when it already is one, else (for a POJO) an entity of
 * [clazz] read from the same body.
 */
@Suppress("UNCHECKED_CAST")
fun <T> adapt(entity: Any?, clazz: Class<T>): T {
    if (entity == null || clazz.isInstance(entity)) return entity as T
    val data = (entity as? Entity)?.pojoData
            ?: throw IllegalArgumentException("${entity.javaClass.name} can't be adapted to ${clazz.name}")
    return PojoReader.readEntity(data.json, clazz)
}

fun <T> Entity.adapt(clazz: Class<T>): T = adapt(this as Any, clazz)

fun <T> POJO.adapt(clazz: Class<T>): T = adapt(this as Any, clazz)

/**
 * Reads JSON values into entities (POJOs) and other values of a given type.
 */
object PojoReader : KLogging() {
    val mapper = ObjectMapper()

    private val entityClasses: List<Class<out Entity>> by lazy {
        Reflections("jetbrains").getSubTypesOf(Entity::class.java).filter { !it.isAnonymousClass && !it.isInterface }
    }

    private val typesByName: Map<String, List<Class<out Entity>>> by lazy { entityClasses.groupBy { typeName(it) } }

    /**
     * The entity classes that are [cls] or extend it.
     */
    fun subclassesOf(cls: Class<*>): List<Class<out Entity>> = entityClasses.filter { cls.isAssignableFrom(it) }

    /**
     * The class [cls] was made of, leaving out generated and anonymous subclasses.
     */
    fun sourceClass(cls: Class<*>): Class<*> {
        var c = cls
        while ((c.isAnonymousClass || c.name.contains("$$")) && c.superclass != null) c = c.superclass
        return c
    }

    /**
     * The `$type` of entities of [cls].
     */
    fun typeName(cls: Class<*>): String {
        val source = sourceClass(cls)
        return source.getAnnotation(CustomTypeId::class.java)?.id ?: source.simpleName
    }

    /**
     * The entity class that `$type` [name] stands for among the subclasses of [declared].
     */
    fun entityClass(name: String?, declared: Class<*>): Class<*> {
        if (name == null || typeName(declared) == name) return declared
        return typesByName[name]?.firstOrNull { declared.isAssignableFrom(it) } ?: declared
    }

    /**
     * Reads [node] into a POJO of [declared] (or of the subclass its `$type` names).
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> readEntity(node: JsonNode, declared: Class<T>): T {
        val json = when {
            node is ObjectNode -> node
            node.isValueNode -> mapper.createObjectNode().put("id", node.asText())
            else -> throw BadRequestException("An object expected for ${declared.simpleName}")
        }
        val cls = entityClass(json.get("\$type")?.asText(), declared)
        val data = PojoData(json)
        val entity = PojoData.construct(cls, data) { instantiate(cls, json) }
        if (entity.pojoData == null) entity.pojoData = data
        fill(entity, json)
        return entity as T
    }

    private fun instantiate(cls: Class<*>, json: ObjectNode): Entity {
        if (cls == Entity::class.java || cls == DelegateProvider::class.java || cls == MappedPojo::class.java) return MappedPojo()
        if (!Entity::class.java.isAssignableFrom(cls)) throw BadRequestException("${cls.simpleName} is not an entity")
        val (constructor, args) = constructorOf(cls, json)
        return try {
            if (Modifier.isFinal(cls.modifiers)) {
                constructor.isAccessible = true
                constructor.newInstance(*args) as Entity
            } else {
                Enhancer().apply {
                    setSuperclass(cls)
                    setInterfaces(arrayOf(POJO::class.java))
                    setCallback(PojoInterceptor)
                }.create(constructor.parameterTypes, args) as Entity
            }
        } catch (e: java.lang.reflect.InvocationTargetException) {
            throw e.targetException
        }
    }

    /**
     * The constructor a POJO of [cls] is made with, and its arguments: the one that takes the value
     * the entity stands for (the body seen as the interface it wraps, or for a final class, whose
     * getters can't answer from the body, the body's id as text), else the one without arguments.
     */
    private fun constructorOf(cls: Class<*>, json: ObjectNode): Pair<Constructor<*>, Array<Any?>> {
        val id = json.get("id")?.takeUnless { it.isNull }?.asText()
        cls.declaredConstructors.filter { it.parameterCount == 1 }.forEach { constructor ->
            val type = constructor.parameterTypes[0]
            if (type.isInterface && !type.name.startsWith("java.") && !type.name.startsWith("kotlin.")) return constructor to arrayOf(view(type, json))
            if (id != null && Modifier.isFinal(cls.modifiers) && type.isAssignableFrom(String::class.java)) return constructor to arrayOf(id)
        }
        return try {
            cls.getDeclaredConstructor() to emptyArray()
        } catch (e: NoSuchMethodException) {
            throw BadRequestException("${typeName(cls)} can't be read from a request")
        }
    }

    /**
     * [json] as an object of the interface [type]: a getter gives the field of its name.
     */
    private fun view(type: Class<*>, json: ObjectNode): Any = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { view, method, args ->
        val name = method.name.replace(Regex("^(get|is)(?=[A-Z])"), "").replaceFirstChar { it.lowercaseChar() }
        when (method.name) {
            "equals" -> view === args?.firstOrNull()
            "hashCode" -> System.identityHashCode(view)
            "toString" -> json.toString()
            else -> if (args.isNullOrEmpty() && json.hasNonNull(name)) convert(json.get(name), method.returnType.kotlin.starProjectedType, name, type)
            else defaultOf(method.returnType)
        }
    }

    private fun defaultOf(type: Class<*>): Any? = when (type) {
        java.lang.Boolean.TYPE -> false
        Integer.TYPE -> 0
        java.lang.Long.TYPE -> 0L
        else -> null
    }

    /**
     * The value of POJO methods: the body's id and values, a default for abstract members, else the
     * method itself.
     */
    private object PojoInterceptor : MethodInterceptor {
        override fun intercept(obj: Any, method: Method, args: Array<out Any?>, proxy: MethodProxy): Any? {
            val data = (obj as Entity).pojoData
            if (data != null && args.isEmpty()) {
                if (method.name == "getId") data.id?.let { return it }
                if (method.name in data.getters) return data.getters[method.name]
            }
            if (Modifier.isAbstract(method.modifiers)) return defaultOf(method.returnType)
            return proxy.invokeSuper(obj, args)
        }
    }

    private fun fill(entity: Entity, json: ObjectNode) {
        val properties = propertiesOf(sourceClass(entity.javaClass))
        json.fields().forEach { (name, value) ->
            val property = properties[name] ?: return@forEach
            store(entity, property, convert(value, property.returnType, name, entity.javaClass))
        }
    }

    private val propertyCache = java.util.concurrent.ConcurrentHashMap<Class<*>, Map<String, KProperty1<Any, *>>>()

    @Suppress("UNCHECKED_CAST")
    fun propertiesOf(cls: Class<*>): Map<String, KProperty1<Any, *>> = propertyCache.getOrPut(cls) {
        try {
            cls.kotlin.memberProperties.associateBy { it.name } as Map<String, KProperty1<Any, *>>
        } catch (e: Throwable) {
            emptyMap()
        }
    }

    /**
     * Puts [value] into [property] of a POJO: into its in-memory delegate, else its field, else
     * through its setter; a value none of these takes is what the property's getter gives.
     */
    private fun store(entity: Entity, property: KProperty1<Any, *>, value: Any?) {
        val delegate = try {
            property.isAccessible = true
            property.getDelegate(entity)
        } catch (e: Exception) {
            null
        }
        when {
            delegate is StoredValue -> delegate.storedValue = value
            delegate == null && property.javaField != null -> property.javaField!!.let {
                it.isAccessible = true
                it.set(entity, value)
            }
            property is KMutableProperty1<Any, *> && delegate == null -> try {
                (property as KMutableProperty1<Any, Any?>).set(entity, value)
            } catch (e: Exception) {
                entity.pojoData?.getters?.put(property.javaGetter!!.name, value)
            }
            else -> property.javaGetter?.let { entity.pojoData?.getters?.put(it.name, value) }
        }
    }

    /**
     * Converts [node] to a value of [type].
     */
    fun convert(node: JsonNode?, type: KType, field: String = "value", owner: Class<*> = Any::class.java): Any? {
        if (node == null || node.isNull) return null
        val cls = type.jvmErasure
        try {
            return when {
                cls == String::class -> if (node.isValueNode) node.asText() else node.toString()
                cls.java.isEnum -> enumValue(cls, if (node.isObject) (node.get("name") ?: node.get("id")) else node)
                cls.isSubclassOf(Entity::class) -> readEntity(node, cls.java)
                cls == Sequence::class -> elements(node, type).asSequence()
                cls.isSubclassOf(Set::class) -> elements(node, type).toCollection(LinkedHashSet())
                cls.isSubclassOf(Iterable::class) -> elements(node, type).toMutableList()
                cls == Any::class -> plain(node)
                else -> mapper.convertValue(node, cls.javaObjectType)
            }
        } catch (e: BadRequestException) {
            throw e
        } catch (e: FieldException) {
            throw e
        } catch (e: Exception) {
            throw FieldException(field, owner, message = "Invalid value of $field: ${e.message?.substringBefore('\n')}")
        }
    }

    private fun elements(node: JsonNode, type: KType): List<Any?> {
        val elementType = type.arguments.firstOrNull()?.type
        val items = if (node.isArray) node.toList() else listOf(node)
        return items.map { if (elementType == null) plain(it) else convert(it, elementType) }
    }

    private fun enumValue(cls: KClass<*>, node: JsonNode?): Any? {
        val name = node?.asText() ?: return null
        return cls.java.enumConstants.firstOrNull { (it as Enum<*>).name.equals(name, ignoreCase = true) }
                ?: throw IllegalArgumentException("no ${cls.simpleName} $name")
    }

    /**
     * A value of no declared type: an entity when it names its `$type`, else plain Java values.
     */
    private fun plain(node: JsonNode): Any? = when {
        node.isObject && node.has("\$type") -> readEntity(node, Entity::class.java)
        node.isArray -> node.map { plain(it) }
        else -> mapper.convertValue(node, Any::class.java)
    }
}
