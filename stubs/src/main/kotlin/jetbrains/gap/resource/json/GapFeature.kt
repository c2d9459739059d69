// Stands in for the REST library's Jersey wiring: request parameters per request, JSON bodies read into entities, entities written as JSON, field errors as JSON error bodies.
package jetbrains.gap.resource.json

import java.io.InputStream
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import javax.annotation.Priority
import javax.ws.rs.Consumes
import javax.ws.rs.Priorities
import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.container.ContainerRequestFilter
import javax.ws.rs.container.ContainerResponseContext
import javax.ws.rs.container.ContainerResponseFilter
import javax.ws.rs.core.Context
import javax.ws.rs.core.Feature
import javax.ws.rs.core.FeatureContext
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.MultivaluedMap
import javax.ws.rs.core.Response
import javax.ws.rs.core.UriInfo
import javax.ws.rs.ext.ExceptionMapper
import javax.ws.rs.ext.MessageBodyReader
import javax.ws.rs.ext.Provider
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.BaseTyped
import jetbrains.gap.resource.error.ApiError
import jetbrains.gap.resource.pojo.FieldException
import jetbrains.gap.resource.pojo.PojoReader
import jetbrains.mps.webr.rpc.rest.json.runtime.fieldQuery.FieldQuery
import jetbrains.mps.webr.rpc.rest.json.runtime.fieldQuery.FieldsExpressionParseException
import jetbrains.mps.webr.rpc.rest.json.runtime.fieldQuery.OrderByParseException

private const val FIELD_QUERY = "jetbrains.gap.fieldQuery"

private val JSON_UTF8 = MediaType.APPLICATION_JSON_TYPE.withCharset("UTF-8")

/**
 * Registers the entity JSON providers with a Jersey application.
 */
class GapFeature : Feature {
    override fun configure(context: FeatureContext): Boolean {
        context.register(FieldQueryFilter::class.java)
        context.register(EntityJsonFilter::class.java)
        context.register(EntityBodyReader::class.java)
        context.register(FieldExceptionMapper::class.java)
        return true
    }
}

/**
 * Parses the request's `fields`, `orderBy`, `$skip`, `$top` and `query`; a malformed one is
 * answered with 400.
 */
@Provider
@Priority(Priorities.USER)
class FieldQueryFilter : ContainerRequestFilter {
    override fun filter(requestContext: ContainerRequestContext) {
        val query = try {
            GapRequest.parse(requestContext.uriInfo.queryParameters)
        } catch (e: FieldsExpressionParseException) {
            GapRequest.clear()
            requestContext.abortWith(badRequest("invalid_fields", e.message, e.cause?.message, "fields"))
            return
        } catch (e: OrderByParseException) {
            GapRequest.clear()
            requestContext.abortWith(badRequest("invalid_order", e.message, e.cause?.message, "orderBy"))
            return
        }
        requestContext.setProperty(FIELD_QUERY, query)
        GapRequest.set(query)
    }

    private fun badRequest(code: String, message: String?, developerMessage: String?, field: String) =
            Response.status(Response.Status.BAD_REQUEST).type(JSON_UTF8)
                    .entity(EntityJsonWriter.mapper.writeValueAsString(ApiError(code, message, developerMessage, field))).build()
}

/**
 * Writes entities, collections and error bodies of JSON answers as JSON text, with the fields the
 * request selects; after the response filters of priority 2000 and up, which flush the request's
 * transaction, so that the answer holds what is set at flush.
 */
@Provider
@Priority(1500)
class EntityJsonFilter : ContainerResponseFilter {
    override fun filter(requestContext: ContainerRequestContext, responseContext: ContainerResponseContext) {
        try {
            val entity = responseContext.entity ?: return
            if (!isWritten(entity)) return
            val mediaType = responseContext.mediaType
            if (mediaType != null && !mediaType.isCompatible(MediaType.APPLICATION_JSON_TYPE) &&
                    requestContext.acceptableMediaTypes.none { it.isCompatible(MediaType.APPLICATION_JSON_TYPE) }) return
            val query = requestContext.getProperty(FIELD_QUERY) as? FieldQuery ?: NO_FIELDS
            responseContext.setEntity(EntityJsonWriter.toJsonString(entity, query), responseContext.entityAnnotations, JSON_UTF8)
        } finally {
            GapRequest.clear()
        }
    }

    private fun isWritten(entity: Any): Boolean = entity is Entity || entity is ApiError || entity is Iterable<*> ||
            entity is Sequence<*> || entity is Array<*> || entity is Map<*, *> || entity is Number || entity is Boolean || entity is Enum<*>

    private object NO_FIELDS : FieldQuery {
        override fun isSelected(fieldName: String, isSelectedByDefault: Boolean) = isSelectedByDefault
        override fun getSubFieldQuery(subFieldName: String): FieldQuery = this
    }
}

/**
 * Reads JSON bodies into entities (POJOs) of the parameter's class, or of the class the resource
 * takes when the parameter only says "an entity".
 */
@Provider
@Consumes(MediaType.APPLICATION_JSON)
class EntityBodyReader : MessageBodyReader<Any> {
    @Context
    private var uriInfo: UriInfo? = null

    override fun isReadable(type: Class<*>, genericType: Type?, annotations: Array<out Annotation>?, mediaType: MediaType?): Boolean =
            Entity::class.java.isAssignableFrom(type) || (Collection::class.java.isAssignableFrom(type) && elementClass(genericType) != null)

    override fun readFrom(type: Class<Any>, genericType: Type?, annotations: Array<out Annotation>?, mediaType: MediaType?,
                          httpHeaders: MultivaluedMap<String, String>?, entityStream: InputStream): Any? {
        val node = EntityJsonWriter.mapper.readTree(entityStream)
        if (node == null || node.isMissingNode || node.isNull) return null
        if (Entity::class.java.isAssignableFrom(type)) return PojoReader.readEntity(node, bodyClass(type))
        val elementClass = bodyClass(elementClass(genericType)!!)
        val values = (if (node.isArray) node.toList() else listOf(node)).map { PojoReader.readEntity(it, elementClass) }
        return if (Set::class.java.isAssignableFrom(type)) values.toCollection(LinkedHashSet()) else values.toMutableList()
    }

    private fun elementClass(genericType: Type?): Class<*>? {
        val argument = (genericType as? ParameterizedType)?.actualTypeArguments?.firstOrNull() ?: return null
        val cls = when (argument) {
            is Class<*> -> argument
            is ParameterizedType -> argument.rawType as? Class<*>
            is java.lang.reflect.WildcardType -> argument.upperBounds.firstOrNull() as? Class<*>
            else -> null
        }
        return cls?.takeIf { Entity::class.java.isAssignableFrom(it) }
    }

    /**
     * [declared], or the class the matched resource takes when that is a subclass of it.
     */
    private fun bodyClass(declared: Class<*>): Class<*> {
        val resource = try {
            uriInfo?.matchedResources?.firstOrNull()
        } catch (e: Exception) {
            null
        }
        val taken = (resource as? BaseTyped<*>)?.let {
            try {
                it.baseType.java
            } catch (e: Exception) {
                null
            }
        }
        return if (taken != null && declared != taken && declared.isAssignableFrom(taken)) taken else declared
    }
}

/**
 * Answers a wrong field value with 400 and a JSON error body naming the field.
 */
@Provider
class FieldExceptionMapper : ExceptionMapper<FieldException> {
    override fun toResponse(exception: FieldException): Response = Response.status(Response.Status.BAD_REQUEST).type(JSON_UTF8)
            .entity(EntityJsonWriter.mapper.writeValueAsString(ApiError(exception.code, exception.message, null, exception.field))).build()
}
