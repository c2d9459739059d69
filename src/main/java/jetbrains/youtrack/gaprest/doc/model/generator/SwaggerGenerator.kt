/*
 * Turns the doc containers into an OpenAPI model. The containers are found and instantiated once,
 * on first use. Each generate call makes a new Generation, which merges their entities and
 * resources, builds schemas for documented entities, and builds paths for root resources, path
 * sub-resources and property sub-resources, adding a tag per resource as it goes. The URL of a
 * sub-resource is derived by walking back from its parent entity to a root resource, through other
 * sub-resources or entity properties.
 */
package jetbrains.youtrack.gaprest.doc.model.generator

import com.fasterxml.jackson.databind.ObjectMapper
import io.swagger.v3.oas.models.Components
import io.swagger.v3.oas.models.OpenAPI
import io.swagger.v3.oas.models.Operation
import io.swagger.v3.oas.models.PathItem
import io.swagger.v3.oas.models.Paths
import io.swagger.v3.oas.models.examples.Example
import io.swagger.v3.oas.models.info.Info
import io.swagger.v3.oas.models.info.License
import io.swagger.v3.oas.models.media.ArraySchema
import io.swagger.v3.oas.models.media.BooleanSchema
import io.swagger.v3.oas.models.media.ComposedSchema
import io.swagger.v3.oas.models.media.Content
import io.swagger.v3.oas.models.media.IntegerSchema
import io.swagger.v3.oas.models.media.MediaType
import io.swagger.v3.oas.models.media.NumberSchema
import io.swagger.v3.oas.models.media.ObjectSchema
import io.swagger.v3.oas.models.media.Schema
import io.swagger.v3.oas.models.media.StringSchema
import io.swagger.v3.oas.models.parameters.Parameter
import io.swagger.v3.oas.models.parameters.PathParameter
import io.swagger.v3.oas.models.parameters.QueryParameter
import io.swagger.v3.oas.models.parameters.RequestBody
import io.swagger.v3.oas.models.responses.ApiResponse
import io.swagger.v3.oas.models.responses.ApiResponses
import io.swagger.v3.oas.models.servers.Server
import io.swagger.v3.oas.models.tags.Tag
import jetbrains.charisma.main.API_PATH
import jetbrains.gap.resource.pojo.CustomTypeId
import jetbrains.youtrack.gaprest.doc.model.GQueryParamType
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef
import jetbrains.youtrack.gaprest.doc.model.GapOperation
import jetbrains.youtrack.gaprest.doc.model.GapPathSubResourceDocRef
import jetbrains.youtrack.gaprest.doc.model.GapPropertyDocRef
import jetbrains.youtrack.gaprest.doc.model.GapPropertySubResourceDocRef
import jetbrains.youtrack.gaprest.doc.model.GapResourceDocRef
import jetbrains.youtrack.gaprest.doc.model.GapRootResourceDocRef
import jetbrains.youtrack.gaprest.doc.model.docText
import mu.KLogging
import org.reflections.Reflections
import java.lang.reflect.Modifier
import java.util.Date
import javax.ws.rs.Path
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.full.isSubclassOf
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.jvmErasure

/**
 * Builds the OpenAPI description of the REST API from every doc container in the program: one schema
 * per documented entity, and the paths of the documented root resources and sub-resources with their
 * operations, parameters and samples.
 */
class SwaggerGenerator(private val version: String,
                       private val title: String,
                       private val description: String,
                       private val licenseUrl: String) {
    /**
     * The logger comes from KLogging. JSON is the one media type under which every body and sample
     * is declared.
     */
    companion object : KLogging() {
        private const val JSON = "application/json"
    }

    /**
     * Every concrete doc container class that has a constructor without arguments, in name order.
     */
    val containers: List<GapDocContainer> by lazy {
        // Scans classes under the jetbrains prefix on first use. Constructing each one runs its
        // DSL body, and the sort by name fixes the order of resources, and therefore of paths and
        // tags.
        Reflections("jetbrains").getSubTypesOf(GapDocContainer::class.java)
                .filter { !Modifier.isAbstract(it.modifiers) && it.constructors.any { c -> c.parameterCount == 0 } }
                .sortedBy { it.name }
                .map { it.getConstructor().newInstance() }
                .also { logger.info { "REST documentation: ${it.size} doc containers" } }
    }

    /**
     * A new Generation per call keeps the tags and paths of earlier calls out. The server URL is
     * baseUrl followed by API_PATH.
     */
    fun generate(baseUrl: String): OpenAPI = Generation(containers).run {
        OpenAPI()
                .info(Info().title(title).description(description).version(version)
                        .license(License().name("License").url(licenseUrl)))
                .addServersItem(Server().url(baseUrl + API_PATH))
                .tags(tags)
                .paths(paths())
                .components(Components().schemas(schemas()))
    }

    private class Generation(containers: List<GapDocContainer>) {
        /**
         * Documented entities by type; where several containers document one type, their docs together.
         */
        val entities: Map<KClass<*>, List<GapEntityDocRef>> = containers.flatMap { it.entities }.groupBy { it.type }
        val roots: List<GapRootResourceDocRef> = containers.flatMap { it.resources }
        val pathSubResources: List<GapPathSubResourceDocRef> = containers.flatMap { it.subResources }
        /**
         * Property sub-resources are those declared on entity properties plus those declared
         * directly on containers.
         */
        val propertySubResources: List<GapPropertySubResourceDocRef> =
                entities.values.flatten().flatMap { entity -> entity.properties.mapNotNull { it.subResource } } +
                        containers.flatMap { it.propertySubResources }
        val tags = mutableListOf<Tag>()
        private val paths = Paths()

        /**
         * Documented classes need a simple name unless a CustomTypeId annotation gives an id.
         */
        val KClass<*>.schemaName: String
            get() = java.getAnnotation(CustomTypeId::class.java)?.id ?: simpleName!!

        /**
         * Sorted by schema name so the component order is fixed; types that share a name keep only
         * the later schema.
         */
        fun schemas(): Map<String, Schema<*>> = entities.keys
                .sortedBy { it.schemaName }
                .associate { type -> type.schemaName to entitySchema(type, entities.getValue(type)) }

        private fun entitySchema(type: KClass<*>, docs: List<GapEntityDocRef>): Schema<*> {
            val own = ObjectSchema().apply {
                docs.flatMap { it.properties }.forEach { addProperties(it.property.name, propertySchema(it)) }
            }
            // Only a direct superclass that is itself documented becomes the parent.
            val parent = type.java.superclass?.kotlin?.takeIf { it in entities }
            // With a parent, the schema is an allOf of the parent reference and its own
            // properties, so only the root of a chain declares the read-only id and $type.
            val schema = if (parent != null) {
                ComposedSchema().addAllOfItem(ref(parent.schemaName)).addAllOfItem(own)
            } else {
                own.addProperties("id", StringSchema().readOnly(true))
                        .addProperties("\$type", StringSchema().readOnly(true))
            }
            // The descriptions of all docs are joined with newlines, and an empty join gives null.
            // The first alias found becomes the title.
            return schema.description(docs.mapNotNull { docText(it.doc) }.joinToString("\n").ifEmpty { null }).apply {
                docs.firstNotNullOfOrNull { it.alias }?.let { title(it()) }
            }
        }

        /**
         * The fallback to the Kotlin type looks the property up by name on parent first, so an
         * override there wins over the type in the declaring class.
         */
        private fun propertySchema(doc: GapPropertyDocRef): Schema<*> {
            val allowed = doc.allowedValues?.invoke()
            val types = doc.returnTypes?.invoke()
            val returnType = doc.returnType?.invoke()
            // Checked in order. Allowed values give a string enum of their toString values, so
            // arrayOf(A, B) gives ["A", "B"]. Next, returnTypes gives oneOf. Then returnType is
            // used, either as a name or as a class.
            val schema = when {
                allowed != null -> StringSchema().apply { enum = allowed.map { it.toString() } }
                types != null -> ComposedSchema().oneOf(types.map { namedSchema(it) })
                returnType is String -> namedSchema(returnType)
                returnType is KClass<*> -> classSchema(returnType)
                else -> typeSchema(doc.parent.memberProperties.firstOrNull { it.name == doc.property.name }?.returnType ?: doc.property.returnType)
            }
            return schema.description(listOfNotNull(docText(doc.doc), docText(doc.returnTypeDoc)).joinToString(" ").ifEmpty { null }).apply {
                if (doc.readOnly?.invoke() == true) readOnly(true)
                doc.sampleValue?.invoke()?.let { example(it) }
                // A default block that returns Unit adds no x-default; any other non-null value is
                // added as it is.
                doc.default?.invoke()?.takeIf { it != Unit }?.let { addExtension("x-default", it) }
            }
        }

        /**
         * Iterables become arrays of their first type argument, recursively, so List<List<String>>
         * gives an array of string arrays. A star projection gives object items.
         */
        private fun typeSchema(type: KType): Schema<*> {
            val cls = type.jvmErasure
            return if (cls.isSubclassOf(Iterable::class)) {
                ArraySchema().items(type.arguments.firstOrNull()?.type?.let { typeSchema(it) } ?: ObjectSchema())
            } else classSchema(cls)
        }

        /**
         * Entities are checked first and referenced rather than inlined. Date maps to int64 like
         * Long, and unknown classes become a plain object.
         */
        private fun classSchema(cls: KClass<*>): Schema<*> = when {
            cls in entities -> ref(cls.schemaName)
            cls == String::class -> StringSchema()
            cls == Int::class || cls == Short::class || cls == Byte::class -> IntegerSchema()
            cls == Long::class || cls == Date::class -> IntegerSchema().format("int64")
            cls == Boolean::class -> BooleanSchema()
            cls == Double::class || cls == Float::class -> NumberSchema()
            cls.java.isEnum -> StringSchema().apply { enum = cls.java.enumConstants.map { it.toString() } }
            else -> ObjectSchema()
        }

        /**
         * Maps the names given in returnType and returnTypes. An unknown name refers to the
         * documented schema of that name, or else becomes an untyped object titled with it.
         */
        private fun namedSchema(name: String): Schema<*> = when (name) {
            "String" -> StringSchema()
            "Integer" -> IntegerSchema()
            "Float" -> NumberSchema()
            "Date", "Date and Time" -> IntegerSchema().format("int64").description(name)
            else -> if (entities.keys.any { it.schemaName == name }) ref(name) else ObjectSchema().title(name)
        }

        private fun ref(name: String): Schema<*> = Schema<Any>().`$ref`("#/components/schemas/$name")

        /**
         * The path of one element of [type], its id segment named [idName]; null where no documented
         * resource leads to it.
         */
        private fun elementPath(type: KClass<*>, idName: String, seen: Set<KClass<*>> = emptySet()): String? {
            // seen holds the types already on this chain, so a cycle of sub-resources or
            // properties ends in null instead of recursing forever.
            if (type in seen) return null
            // A root serving the type or a supertype comes first. A collection root adds the id
            // segment, so issues and issueId give issues/{issueId}.
            roots.firstOrNull { type.isSubclassOf(it.entity) }?.let { root ->
                return if (root.isCollection) "${root.path()}/{$idName}" else root.path()
            }
            // Next comes a path sub-resource serving the type, with its path placed below the
            // element path of its parent.
            pathSubResources.firstOrNull { type.isSubclassOf(it.type) }?.let { sub ->
                val base = elementPath(sub.parent, idName(sub.parent), seen + type) ?: return null
                return if (sub.isCollection) "$base/${sub.path}/{$idName}" else "$base/${sub.path}"
            }
            // Last, the first documented entity that has a property holding exactly this class,
            // alone or as list elements, and that itself has a path.
            for (owner in entities.keys) {
                val property = owner.memberProperties.firstOrNull { it.returnType.elementClass == type } ?: continue
                val base = elementPath(owner, idName(owner), seen + type) ?: continue
                return if (property.returnType.isMulti) "$base/${property.name}/{$idName}" else "$base/${property.name}"
            }
            return null
        }

        /**
         * For example, Issue gives issueId.
         */
        private fun idName(type: KClass<*>) = type.schemaName.replaceFirstChar { it.lowercase() } + "Id"

        /**
         * Documenting listing or creation makes a resource a collection, and its single-element
         * operations then get an id segment.
         */
        private val GapResourceDocRef.isCollection: Boolean
            get() = GapOperation.GET_ALL in methods || GapOperation.CREATE in methods

        private val KType.isMulti: Boolean get() = jvmErasure.isSubclassOf(Iterable::class)

        /**
         * A list type gives the class of its first type argument, or null for a star projection.
         */
        private val KType.elementClass: KClass<*>?
            get() = if (isMulti) arguments.firstOrNull()?.type?.jvmErasure else jvmErasure

        private fun GapRootResourceDocRef.path(): String =
                (path ?: resource.java.getAnnotation(Path::class.java)?.value ?: error("No path for the resource ${resource.simpleName}"))
                        .trim('/')

        /**
         * Sub-resources whose parent has no path are logged at debug level and skipped.
         */
        fun paths(): Paths {
            roots.forEach { root ->
                val tag = tag(root.title?.invoke() ?: root.entity.schemaName, root)
                operations(root, root.path(), root.isCollection, root.entity, tag)
            }
            pathSubResources.forEach { sub ->
                val base = elementPath(sub.parent, idName(sub.parent)) ?: return@forEach logger.debug { "No path leads to ${sub.parent.simpleName}/${sub.path}" }
                val tag = tag(sub.title?.invoke() ?: "${sub.parent.schemaName}/${sub.path}", sub)
                operations(sub, "$base/${sub.path}", sub.isCollection, sub.type, tag)
            }
            propertySubResources.forEach { sub ->
                val base = elementPath(sub.parent, idName(sub.parent)) ?: return@forEach logger.debug { "No path leads to ${sub.parent.simpleName}.${sub.property.name}" }
                val type = sub.property.returnType
                val tag = tag(sub.title?.invoke() ?: "${sub.parent.schemaName}.${sub.property.name}", sub)
                // Here the list type of the property, not the documented operations, decides
                // whether the sub-resource is a collection.
                operations(sub, "$base/${sub.property.name}", type.isMulti, type.elementClass ?: Any::class, tag)
            }
            return paths
        }

        private fun tag(name: String, resource: GapResourceDocRef): String {
            // There is one tag per name; a later resource with the same name gets the tag but not
            // its own description.
            if (tags.none { it.name == name }) tags.add(Tag().name(name).description(docText(resource.doc)))
            return name
        }

        private fun operations(resource: GapResourceDocRef, path: String, collection: Boolean, type: KClass<*>, tag: String) {
            resource.methods.values.forEach { method ->
                val single = !collection || method.operation in setOf(GapOperation.GET, GapOperation.UPDATE, GapOperation.DELETE)
                // In a collection, GET, UPDATE and DELETE use path/{id} while GET_ALL and CREATE
                // use path; otherwise every operation uses path.
                val methodPath = "/" + if (collection && single) "$path/{id}" else path
                val item = paths.getOrPut(methodPath) { PathItem() }
                val operation = operation(method, methodPath, type).addTagsItem(tag)
                // CREATE and UPDATE both map to POST, so on a path that is not a collection the
                // later one replaces the earlier, as GET does with GET_ALL.
                when (method.operation) {
                    GapOperation.GET_ALL, GapOperation.GET -> item.get(operation)
                    GapOperation.CREATE, GapOperation.UPDATE -> item.post(operation)
                    GapOperation.DELETE -> item.delete(operation)
                }
            }
        }

        private fun operation(method: GapMethodDocRef, path: String, type: KClass<*>): Operation {
            // The summary is the doc text up to the first period followed by a space, with tags
            // stripped. Permissions are appended as their own paragraph.
            val operation = Operation()
                    .summary(docText(method.doc)?.substringBefore(". ")?.let { stripTags(it) })
                    .description(listOfNotNull(docText(method.doc), docText(method.permissions)?.let { "<p>Permissions: $it</p>" })
                            .joinToString("\n").ifEmpty { null })
            // Each {name} in the path becomes a path parameter. Its text comes from pathSegments,
            // else, for id, from the first request field, else from the name itself: customerId
            // gives "ID of the customer."
            Regex("\\{(\\w+)}").findAll(path).map { it.groupValues[1] }.forEach { name ->
                val text = method.pathSegments[name]?.invoke()
                        ?: method.request?.fields?.values?.firstOrNull()?.description?.takeIf { name == "id" }
                        ?: "ID of the ${name.removeSuffix("Id")}."
                operation.addParametersItem(PathParameter().name(name).description(text).schema(StringSchema()))
            }
            // Declared parameters come before the standard ones, so distinctBy keeps a declared
            // parameter that shares a name with a standard one.
            val standard = when (method.operation) {
                GapOperation.GET_ALL -> listOf(method.fieldsParam(), method.skipParam(), method.topParam())
                GapOperation.DELETE -> emptyList()
                else -> listOf(method.fieldsParam())
            }
            (method.queryParameters + standard).distinctBy { it.name }.forEach { parameter ->
                operation.addParametersItem(QueryParameter().name(parameter.name).description(docText(parameter.doc))
                        .schema(if (parameter.type == GQueryParamType.INTEGER) IntegerSchema() else StringSchema()))
            }
            // Request fields become query parameters only for listing, and only when they are not
            // already a path segment.
            method.request?.fields?.values?.filter { field -> path.contains("{${field.name}}").not() && method.operation == GapOperation.GET_ALL }
                    ?.forEach { field ->
                        operation.addParametersItem(Parameter().`in`("query").name(field.name).description(field.description)
                                .required(field.required).schema(StringSchema()))
                    }
            // A subject type name must be a fully qualified class name that Class.forName can
            // load.
            val entitySchema = method.subject?.typeName?.let { name -> classSchema(Class.forName(name).kotlin) } ?: classSchema(type)
            val bodySchema = if (method.operation == GapOperation.GET_ALL) ArraySchema().items(entitySchema) else entitySchema
            // Only creation and update declare a request body. Samples with a blank or missing
            // body give no example.
            if (method.operation == GapOperation.CREATE || method.operation == GapOperation.UPDATE) {
                operation.requestBody(RequestBody().content(content(entitySchema, method.samples.mapNotNull { sample ->
                    sample.requestBody?.invoke()?.takeIf { it.isNotBlank() }?.let { example(sample.description?.invoke(), sample.uri?.invoke(), it) }
                })))
            }
            val response = ApiResponse().description("OK")
            // Every operation answers 200, and deletion declares no body.
            if (method.operation != GapOperation.DELETE) {
                response.content(content(bodySchema, method.samples.mapNotNull { sample ->
                    sample.responseBody?.invoke()?.takeIf { it.isNotBlank() }?.let { example(sample.description?.invoke(), sample.uri?.invoke(), it) }
                }))
            }
            return operation.responses(ApiResponses().addApiResponse("200", response))
        }

        /**
         * Examples are numbered from sample1, counting only the samples that had a body.
         */
        private fun content(schema: Schema<*>, examples: List<Example>) = Content().addMediaType(JSON, MediaType().schema(schema).apply {
            examples.forEachIndexed { i, example -> addExamples("sample${i + 1}", example) }
        })

        /**
         * Parses sample bodies that look like JSON so they appear as structured values; a body
         * that fails to parse stays a string.
         */
        private val mapper = ObjectMapper()

        /**
         * A sample body: JSON samples go out as JSON, others as text.
         */
        private fun example(description: String?, uri: String?, body: String) = Example()
                .summary(uri?.takeIf { it.isNotBlank() })
                .description(description)
                .value(if (body.trimStart().startsWith("{") || body.trimStart().startsWith("[")) runCatching { mapper.readTree(body) }.getOrDefault(body) else body)

        private fun stripTags(text: String) = text.replace(Regex("<[^>]+>"), "")
    }
}
