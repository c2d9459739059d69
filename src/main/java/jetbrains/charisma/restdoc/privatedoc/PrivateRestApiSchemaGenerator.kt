/*
 * Serializes the result of RestApiSchemeGenerator().generate() as indented JSON through Swagger's
 * strict object mapper, after setting the log directory property. The remaining helpers describe
 * REST entities by reflection: apiReferenceName prefers a CustomTypeId id over the simple class
 * name, and KType.meta tells collection types from single ones.
 */
package jetbrains.charisma.restdoc.privatedoc

import com.fasterxml.jackson.databind.SerializationFeature
import io.swagger.v3.core.util.ObjectMapperFactory
import java.io.BufferedWriter
import java.io.FileWriter
import java.io.PrintWriter
import java.lang.reflect.Modifier
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.pojo.CustomTypeId
import kotlin.reflect.full.isSubclassOf
import kotlin.reflect.jvm.jvmErasure
import kotlin.reflect.KType
import org.reflections.Reflections

fun main(args: Array<String>) {
    System.setProperty("jetbrains.youtrack.logDir", System.getProperty("user.home") + "/.youtrack/logs")

    // Without an output file argument the schema goes to stdout
    val writer = BufferedWriter(if (args.isEmpty()) PrintWriter(System.out) else FileWriter(args[0]))
    ObjectMapperFactory.buildStrictGenericObjectMapper().enable(SerializationFeature.INDENT_OUTPUT).writeValue(writer, RestApiSchemeGenerator().generate())
}

/**
 * The Reflections scan returns Entity subtypes in no fixed order, so sorting by reference name
 * keeps the list stable between runs. Abstract types are dropped only when includeAbstract is
 * false, and MappedPojo is excluded by reference name.
 */
fun getPublicEntities(reflections: Reflections, includeAbstract: Boolean = true): List<RestEntity> {
    return reflections
        .getSubTypesOf(Entity::class.java)
        .asSequence()
        .filter { includeAbstract || !Modifier.isAbstract(it.modifiers) }
        .filter { it.apiReferenceName != "MappedPojo" }
        .sortedBy { it.apiReferenceName }
        .map { RestEntity.of(it) }
        .toList()
}

internal val Class<*>.apiReferenceName: String
    get() = getAnnotation(CustomTypeId::class.java)?.id
        ?: simpleName

internal fun KType.meta(): Pair<Boolean, Class<*>> {
    val isMulti = jvmErasure.isSubclassOf(Iterable::class)
    // A type such as List<Issue> gives (true, Issue) and String gives (false, String). A
    // star-projected argument has a null type, so the !! throws.
    val clazz = if (isMulti) arguments.first().type!!.jvmErasure else jvmErasure

    return isMulti to clazz.java
}
