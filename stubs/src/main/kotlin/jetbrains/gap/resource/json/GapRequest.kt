// Stands in for the REST library's per-request state: the `fields`, `orderBy`, `$skip`, `$top` and `query` of the request being served.
package jetbrains.gap.resource.json

import java.lang.reflect.Proxy
import javax.servlet.http.HttpServletRequest
import javax.ws.rs.core.MultivaluedMap
import jetbrains.gap.resource.Entity
import jetbrains.mps.webr.rpc.rest.json.common.runtime.OrderBy
import jetbrains.mps.webr.rpc.rest.json.common.runtime.SortOrder
import jetbrains.mps.webr.rpc.rest.json.runtime.fieldQuery.FieldQuery
import jetbrains.mps.webr.rpc.rest.json.runtime.fieldQuery.RequestFieldQuery

object GapRequest {
    private val current = ThreadLocal<FieldQuery?>()

    /**
     * The parameters of the request this thread serves, null outside a request.
     */
    val fieldQuery: FieldQuery?
        get() = current.get()

    internal fun set(query: FieldQuery?) = current.set(query)

    internal fun clear() = current.remove()

    /**
     * Parses the request parameters of a request with the given query parameters.
     */
    fun parse(queryParameters: MultivaluedMap<String, String>): RequestFieldQuery {
        val request = Proxy.newProxyInstance(HttpServletRequest::class.java.classLoader, arrayOf(HttpServletRequest::class.java)) { proxy, method, args ->
            when (method.name) {
                "getParameter" -> queryParameters.getFirst(args[0] as String)
                "getParameterValues" -> queryParameters[args[0] as String]?.toTypedArray()
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args[0]
                "toString" -> "query parameters $queryParameters"
                else -> throw UnsupportedOperationException(method.name)
            }
        } as HttpServletRequest
        return RequestFieldQuery(request)
    }

    /**
     * [values] sorted by the fields of [ordering] (a field may be a path like `project.name`).
     */
    fun <T : Entity> order(values: Sequence<T>, ordering: List<OrderBy>): Sequence<T> {
        if (ordering.isEmpty()) return values
        val comparator = ordering.map { orderBy ->
            val byField = Comparator<T> { a, b -> compareValues(comparable(valueAt(a, orderBy.field)), comparable(valueAt(b, orderBy.field))) }
            if (orderBy.order == SortOrder.DESCENDING) byField.reversed() else byField
        }.reduce { a, b -> a.then(b) }
        return values.sortedWith(comparator)
    }

    private fun valueAt(entity: Any?, path: String): Any? = path.split('.').fold(entity) { value, name ->
        (value as? Entity)?.let { e -> EntityJsonWriter.fieldsOf(e.javaClass).firstOrNull { it.name == name }?.get(e) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun comparable(value: Any?): Comparable<Any>? = when (value) {
        null -> null
        is Entity -> value.id as Comparable<Any>
        is Comparable<*> -> value as Comparable<Any>
        else -> value.toString() as Comparable<Any>
    }

    /**
     * [values] without the first [skip], at most [top] of them (all for a negative [top]).
     */
    fun <T> page(values: Sequence<T>, skip: Int, top: Int): List<T> {
        var paged = values.drop(maxOf(skip, 0))
        if (top >= 0) paged = paged.take(top)
        return paged.toList()
    }

    private val searchedFields = listOf("name", "login", "fullName", "shortName", "presentation", "summary", "text", "description")

    /**
     * The texts a `query` is looked for in: the entity's id and its name-like fields.
     */
    fun searchableValues(entity: Entity): Sequence<String> {
        val fields = EntityJsonWriter.fieldsOf(entity.javaClass).filter { it.name in searchedFields }
        return sequenceOf(entity.id) + fields.asSequence().mapNotNull { field ->
            try {
                field.get(entity) as? String
            } catch (e: Exception) {
                null
            }
        }
    }
}
