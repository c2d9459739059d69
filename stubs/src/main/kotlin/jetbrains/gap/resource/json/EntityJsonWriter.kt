// Stands in for the REST library's JSON writer of entities: each entity with its `$type` and the fields the request's `fields` tree selects.
package jetbrains.gap.resource.json

import com.fasterxml.jackson.annotation.JsonAnyGetter
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.fasterxml.jackson.databind.node.ObjectNode
import java.util.concurrent.ConcurrentHashMap
import javax.ws.rs.WebApplicationException
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.gap.resource.pojo.PojoReader
import jetbrains.mps.webr.rpc.rest.json.runtime.fieldQuery.BaseRequestFieldQuery
import jetbrains.mps.webr.rpc.rest.json.runtime.fieldQuery.ChildFieldQuery
import jetbrains.mps.webr.rpc.rest.json.runtime.fieldQuery.FieldQuery
import kotlin.reflect.KFunction
import kotlin.reflect.KProperty1
import kotlin.reflect.KVisibility
import kotlin.reflect.full.memberFunctions
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.javaMethod
import kotlin.reflect.jvm.jvmErasure
import mu.KLogging

object EntityJsonWriter : KLogging() {
    val mapper: ObjectMapper = ObjectMapper().disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
    private val nodes = JsonNodeFactory.instance

    /**
     * A JSON field of entities: a public property, or a public getter function, not marked
     * with @JsonIgnore.
     */
    class Field(val name: String, val property: KProperty1<Any, *>?, private val function: KFunction<*>?) {
        fun get(entity: Any): Any? = property?.get(entity) ?: function?.call(entity)
    }

    private val fieldCache = ConcurrentHashMap<Class<*>, List<Field>>()

    private val hidden = setOf("entity", "xdEntity", "isPojo", "pojoData")

    fun fieldsOf(cls: Class<*>): List<Field> = fieldCache.getOrPut(PojoReader.sourceClass(cls)) {
        val source = PojoReader.sourceClass(cls).kotlin
        @Suppress("UNCHECKED_CAST")
        val properties = try {
            source.memberProperties.filter { it.visibility == KVisibility.PUBLIC && it.name !in hidden && !it.ignored() && !it.isStoreValue() }
                    .map { Field(it.name, it as KProperty1<Any, *>, null) }
        } catch (e: Throwable) {
            emptyList()
        }
        val getters = try {
            source.memberFunctions.filter { f ->
                f.visibility == KVisibility.PUBLIC && f.parameters.size == 1 && f.returnType.jvmErasure != Unit::class &&
                        Regex("(get|is)[A-Z].*").matches(f.name) && f.annotations.none { it is JsonIgnore || it is JsonAnyGetter } &&
                        f.javaMethod?.declaringClass?.let { Entity::class.java.isAssignableFrom(it) && it != Entity::class.java } == true
            }.map { f ->
                val name = if (f.name.startsWith("is")) f.name.removePrefix("is") else f.name.removePrefix("get")
                Field(name.replaceFirstChar { it.lowercase() }, null, f)
            }.filter { g -> properties.none { it.name == g.name } && g.name !in hidden }
        } catch (e: Throwable) {
            emptyList()
        }
        (properties + getters).sortedWith(compareBy({ it.name != "id" }, { it.name }))
    }

    /**
     * The function marked with @JsonAnyGetter: the entries of the map it gives are more fields of
     * the entity, named by their keys.
     */
    fun anyGetterOf(cls: Class<*>): KFunction<*>? = anyGetterCache.getOrPut(PojoReader.sourceClass(cls)) {
        java.util.Optional.ofNullable(try {
            PojoReader.sourceClass(cls).kotlin.memberFunctions.firstOrNull { f -> f.parameters.size == 1 && f.annotations.any { it is JsonAnyGetter } }
        } catch (e: Throwable) {
            null
        })
    }.orElse(null)

    private val anyGetterCache = ConcurrentHashMap<Class<*>, java.util.Optional<KFunction<*>>>()

    private fun KProperty1<*, *>.ignored(): Boolean =
            annotations.any { it is JsonIgnore } || getter.annotations.any { it is JsonIgnore } ||
                    javaField?.isAnnotationPresent(JsonIgnore::class.java) == true || javaGetter?.isAnnotationPresent(JsonIgnore::class.java) == true

    private fun KProperty1<*, *>.isStoreValue(): Boolean {
        val name = returnType.jvmErasure.qualifiedName ?: return false
        return name.startsWith("kotlinx.dnq.") || name.startsWith("jetbrains.exodus.") || name.startsWith("kotlin.reflect.")
    }

    /**
     * The JSON text of a resource's result, selected by [query]; a collection at the root is written
     * as given (the resource has paged it).
     */
    fun toJsonString(value: Any?, query: FieldQuery): String = mapper.writeValueAsString(writeRoot(value, query))

    fun writeRoot(value: Any?, query: FieldQuery): JsonNode = when (value) {
        is Iterable<*> -> nodes.arrayNode().apply { value.forEach { add(write(it, query)) } }
        is Sequence<*> -> nodes.arrayNode().apply { value.forEach { add(write(it, query)) } }
        is Array<*> -> nodes.arrayNode().apply { value.forEach { add(write(it, query)) } }
        else -> write(value, query)
    }

    fun write(value: Any?, query: FieldQuery): JsonNode = when (value) {
        null -> nodes.nullNode()
        is JsonNode -> value
        is Entity -> writeEntity(value, query)
        is String -> nodes.textNode(value)
        is Char -> nodes.textNode(value.toString())
        is Boolean -> nodes.booleanNode(value)
        is Int -> nodes.numberNode(value)
        is Long -> nodes.numberNode(value)
        is Short -> nodes.numberNode(value)
        is Double -> nodes.numberNode(value)
        is Float -> nodes.numberNode(value)
        is Number -> nodes.numberNode(value.toString().toBigDecimal())
        is Enum<*> -> nodes.textNode(value.name)
        is Iterable<*> -> page(value.asSequence(), query)
        is Sequence<*> -> page(value, query)
        is Array<*> -> page(value.asSequence(), query)
        is Map<*, *> -> nodes.objectNode().apply { value.forEach { (k, v) -> set<JsonNode>(k.toString(), write(v, query)) } }
        is java.util.Date -> nodes.numberNode(value.time)
        is java.util.Calendar -> nodes.numberNode(value.timeInMillis)
        else -> if (value.javaClass.name.let { it.startsWith("kotlinx.dnq.") || it.startsWith("jetbrains.exodus.") }) nodes.nullNode()
        else try {
            mapper.valueToTree<JsonNode>(value)
        } catch (e: IllegalArgumentException) {
            nodes.textNode(value.toString())
        }
    }

    private fun page(values: Sequence<*>, query: FieldQuery): ArrayNode {
        var paged = values.drop(maxOf(query.skip, 0))
        if (query.top >= 0) paged = paged.take(query.top)
        return nodes.arrayNode().apply { paged.forEach { add(write(it, query)) } }
    }

    /**
     * `$type` and the fields [query] selects ("id" by default), each value filtered by its
     * property's filter; entities the current user can't access are left out.
     */
    fun writeEntity(entity: Entity, query: FieldQuery): ObjectNode {
        val node = nodes.objectNode()
        node.put("\$type", PojoReader.typeName(entity.javaClass))
        for (field in fieldsOf(entity.javaClass)) {
            if (!query.isSelected(field.name, field.name == "id")) continue
            val explicit = isNamed(query, field.name)
            try {
                @Suppress("UNCHECKED_CAST")
                val meta = field.property?.let { SubResources.delegateOf(entity, it)?.meta } as MetaData<Any?, Any?>?
                val accepts = { v: Any? -> meta?.accepts(entity, v) != false && (v !is Entity || v.canAccess()) }
                val value = when (val all = field.get(entity)) {
                    is Iterable<*> -> all.asSequence().filter(accepts)
                    is Sequence<*> -> all.filter(accepts)
                    else -> if (accepts(all)) all else continue
                }
                node.set<JsonNode>(field.name, write(value, query.getSubFieldQuery(field.name)))
            } catch (e: Exception) {
                val cause = (e as? java.lang.reflect.InvocationTargetException)?.targetException ?: e
                if (explicit) throw cause
                if (cause is WebApplicationException) continue
                logger.debug(cause) { "Field ${field.name} of ${node.get("\$type")} is left out" }
            }
        }
        (anyGetterOf(entity.javaClass)?.call(entity) as? Map<*, *>)?.forEach { (key, value) ->
            val name = key.toString()
            if (!node.has(name) && query.isSelected(name, false)) node.set<JsonNode>(name, write(value, query.getSubFieldQuery(name)))
        }
        return node
    }

    private fun isNamed(query: FieldQuery, name: String): Boolean = when (query) {
        is BaseRequestFieldQuery -> query.rootFieldNode.fields.containsKey(name)
        is ChildFieldQuery -> query.node.fields.containsKey(name)
        else -> false
    }
}
