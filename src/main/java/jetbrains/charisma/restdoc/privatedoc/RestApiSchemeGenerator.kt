/*
 * Builds an OpenAPI document for the REST entities that classpath scanning finds, plus a fixed
 * list of plugin-backed entities. generate sets the server and bearer-token security, then turns
 * each entity into a component schema keyed by its apiReferenceName. schema maps each non-abstract
 * property's Kotlin type through toRestEntityReference into Metadata, then chooses a $ref, a
 * primitive, an enum or a generic object schema, and orMulti wraps the result for its cardinality.
 * Plugin-backed entities get one property per instantiated plugin class, typed by that plugin's
 * "get" return type.
 */
package jetbrains.charisma.restdoc.privatedoc

import io.swagger.v3.oas.models.OpenAPI
import io.swagger.v3.oas.models.media.ArraySchema
import io.swagger.v3.oas.models.media.BooleanSchema
import io.swagger.v3.oas.models.media.ComposedSchema
import io.swagger.v3.oas.models.media.Discriminator
import io.swagger.v3.oas.models.media.IntegerSchema
import io.swagger.v3.oas.models.media.NumberSchema
import io.swagger.v3.oas.models.media.ObjectSchema
import io.swagger.v3.oas.models.media.Schema
import io.swagger.v3.oas.models.media.StringSchema
import io.swagger.v3.oas.models.security.SecurityRequirement
import io.swagger.v3.oas.models.security.SecurityScheme
import io.swagger.v3.oas.models.servers.Server
import jetbrains.charisma.persistence.user.profile.UserProfilePlugin
import jetbrains.charisma.persistence.user.profile.UserProfiles
import jetbrains.charisma.persistent.IssuePlugins
import jetbrains.charisma.persistent.ProjectPluginExtension
import jetbrains.charisma.persistent.ProjectPlugins
import jetbrains.charisma.plugin.PluggableResourceExtensionPoint
import jetbrains.charisma.plugin.ResourceExtension
import jetbrains.charisma.plugin.ResourceExtensionProvider
import jetbrains.youtrack.gaprest.doc.model.GCardinality.C_0_1
import jetbrains.youtrack.gaprest.doc.model.GCardinality.C_0_N
import jetbrains.youtrack.gaprest.doc.model.GCardinality.C_1
import mu.KLogging
import org.reflections.Reflections
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.full.isSubclassOf
import kotlin.reflect.jvm.jvmName

class RestApiSchemeGenerator {
    companion object : KLogging() {
        /**
         * Scanner over the "jetbrains" and "charisma" prefixes, shared by getPublicEntities and by
         * the plugin subtype lookups in toPluggedEntity.
         */
        val reflections = Reflections("jetbrains", "charisma")
        const val TOKEN_NAME = "permanentToken"
    }

    /**
     * Computed once at construction; toRestEntityReference and the superclass check in schema only
     * recognise types in this list.
     */
    val entities = getPublicEntities(reflections)

    fun generate(): OpenAPI = OpenAPI()
        .apply {
            addServersItem(Server().url("http://localhost:8088/api"))
            // The scheme is registered under TOKEN_NAME and the global requirement below refers to
            // it by the same name, so the two must stay equal.
            schemaRequirement(
                TOKEN_NAME,
                SecurityScheme()
                    .type(SecurityScheme.Type.HTTP)
                    .scheme("bearer")
                    .bearerFormat("YouTrack permanent token")
            )
            addSecurityItem(
                SecurityRequirement().addList(TOKEN_NAME)
            )
            // additionalEntities is a getter, so each read rebuilds the list and instantiates
            // every plugin again.
            val allEntities = entities + additionalEntities
            // Sorting by apiReferenceName fixes the key order of the schemas map; if two entities
            // share a name, associate keeps the later one.
            components(
                components.schemas(
                    allEntities.sortedBy { it.type.apiReferenceName }
                        .associate { it.type.apiReferenceName to schema(it) }
                )
            )
        }

    private fun schema(entity: RestEntity): Schema<*> =
        entity.properties
            .filterNot { it.isAbstract }
            .associate { property ->
                val meta = property.returnType.toRestEntityReference()
                val typeName = meta.simpleName
                val readonly = property.readonly
                val maybeAdditional = additionalEntities.firstOrNull { it.type == meta.jvmClass }
                // Branches are tested in order and the first match wins, so a known entity or
                // plugin entity becomes a $ref even when its simple name matches a primitive name
                // below.
                property.name to when {
                    meta.entityRef != null -> meta.entityRef
                        .getRef()
                        .orMulti(meta)
                    maybeAdditional != null -> maybeAdditional
                        .getRef()
                        .orMulti(meta)
                    typeName.equals("Byte", true) -> IntegerSchema()
                        .type("integer")
                        .readOnly(readonly)
                        .orMulti(meta)
                    typeName.equals("Int", true) || typeName.equals("Integer", true) -> IntegerSchema()
                        .type("integer")
                        .format("int32")
                        .readOnly(readonly)
                        .orMulti(meta)
                    typeName.equals("Long", true) -> IntegerSchema()
                        .format("int64")
                        .readOnly(readonly)
                        .orMulti(meta)
                    typeName.equals("Boolean", true) -> BooleanSchema()
                        .readOnly(readonly)
                        .orMulti(meta)
                    typeName.equals("Double", true) || typeName.equals("Float", true) || typeName.equals("Number", true) -> NumberSchema()
                        .readOnly(readonly)
                        .orMulti(meta)
                    typeName.equals("String", true) -> StringSchema()
                        .readOnly(readonly)
                        .orMulti(meta)
                    // An enum property becomes a string schema whose allowed values are the
                    // toString of each enum constant.
                    meta.jvmClass.isEnum -> StringSchema().apply {
                        enum = meta.jvmClass.enumConstants.map(Any::toString)
                    }.readOnly(readonly)
                        .orMulti(meta)
                    // Untyped values, maps, interfaces and extension providers are described as
                    // plain objects; any other type reaches the else branch and stops the whole
                    // generation with an error.
                    typeName == "Any" || typeName == "Object" || typeName == "Entity" || typeName == "DatabaseEntity"
                            || HashMap::class.java.isAssignableFrom(meta.jvmClass)
                            || meta.jvmClass.isInterface
                            || meta.jvmClass.kotlin.isSubclassOf(ResourceExtensionProvider::class)
                    -> ObjectSchema()
                        .readOnly(readonly)
                        .orMulti(meta)
                    else -> error("Unprocessable property: ${entity.type.simpleName}#${property.name}")
                }
            }.let { properties ->
                when {
                    // When the superclass is itself a scanned entity, the schema is allOf a parent
                    // $ref plus the own properties; a subclass with no non-abstract properties
                    // gets only the parent $ref.
                    entity.type.superclass in entities.map { it.type } -> {
                        val parent = entities.first { it.type == entity.type.superclass }
                        ComposedSchema().allOf(
                            listOfNotNull(
                                parent.getRef(),
                                ObjectSchema().properties(properties).takeIf { properties.isNotEmpty() },
                            )
                        )
                    }
                    else -> properties
                        .let {
                            // Only root schemas declare id and $type with a discriminator on
                            // $type; subclasses inherit them through the parent $ref.
                            ObjectSchema().description("")
                                .properties(it)
                                .addProperties("id", StringSchema().readOnly(true))
                                .discriminator(Discriminator().propertyName("\$type"))
                                .addProperties("\$type", Schema<String>().type("string").readOnly(true))
                        }
                }
            }

    /**
     * Cardinality from toRestEntityReference decides the wrapping: C_0_N gives a nullable array of
     * this schema, C_0_1 makes this schema nullable, and C_1 marks it not nullable.
     */
    private fun Schema<*>.orMulti(meta: Metadata): Schema<*> {
        val nullable = meta.cardinality == C_0_1 || meta.cardinality == C_0_N
        return if (meta.cardinality.multi)
            ArraySchema().items(this).nullable(nullable)
        else nullable(nullable)
    }

    /**
     * Points at the component key that generate uses for the entity, so the two paths must stay in
     * step.
     */
    private fun RestEntity.getRef(): Schema<*> =
        Schema<Any>()
            .`$ref`("#/components/schemas/${type.apiReferenceName}")

    /**
     * A multi-valued type always gets C_0_N, whatever its nullability; otherwise a nullable type
     * gets C_0_1 and a non-null one C_1.
     */
    private fun KType.toRestEntityReference(): Metadata {
        val (multi, clazz) = meta()
        logger.debug { "Processing type reference $this. Multi: $multi" }
        return Metadata(
            if (multi) C_0_N else if (this.isMarkedNullable) C_0_1 else C_1,
            entities.find { it.type == clazz },
            jvmClass = clazz
        )
    }

    private val additionalEntities: List<RestEntity>
        get() = listOf(
            UserProfiles::class.toPluggedEntity(UserProfilePlugin::class),
            ProjectPlugins::class.toPluggedEntity(ProjectPluginExtension::class),
            IssuePlugins::class.toPluggedEntity(ProjectPluginExtension::class),
            "jetbrains.youtrack.agile.settings.AgileExtensions".toPluggedEntity("jetbrains.youtrack.agile.settings.AgilePlugin"),
            "jetbrains.charisma.customfields.rest.ProjectCustomFieldPlugins".toPluggedEntity("jetbrains.charisma.customfields.rest.ProjectCustomFieldPluginExtension"),
        )

    private infix fun <Z : PluggableResourceExtensionPoint<*, *>, T : ResourceExtension<*, *>> KClass<Z>.toPluggedEntity(plugins: KClass<T>): RestEntity =
        jvmName.toPluggedEntity(plugins.jvmName)

    /**
     * Class.forName throws if either class is absent from the classpath, which fails generation.
     * Every subtype of the plugin class found by the scanner is built through its no-argument
     * constructor, and the properties are sorted by plugin name. Each property takes its type from
     * the first member named "get" and is always neither abstract nor read-only.
     */
    private infix fun String.toPluggedEntity(pluginsClassName: String): RestEntity {
        val entity = Class.forName(this)
        val plugins = Class.forName(pluginsClassName)
        return RestEntity(
            entity,
            reflections.getSubTypesOf(plugins)
                .let { it.map { it.getDeclaredConstructor().newInstance() as ResourceExtension<*, *> } }
                .sortedBy { it.name }
                .map {
                    RestEntityProperty(
                        it.name,
                        it::class.members.first { it.name == "get" }.returnType, isAbstract = false,
                        readonly = false
                    )
                }
        )
    }
}
