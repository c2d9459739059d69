/*
 * Builds the documentation of one resource operation through a DSL: text blocks, descriptions of
 * path segments by name, query parameters, samples, and the subject, request and response types.
 * Setters keep the last value given, while the lists and the segment map keep every entry in
 * declaration order. fieldsParam, skipParam and topParam only build the standard parameters; they
 * do not add them to queryParameters.
 */
package jetbrains.youtrack.gaprest.doc.model

import jetbrains.youtrack.gaprest.doc.model.base.GapTypeDocRef

/**
 * Documentation of one operation of a resource: its description, required permissions, the
 * parameters of its path and query, and sample requests.
 */
class GapMethodDocRef(val resource: GapResourceDocRef, val operation: GapOperation) {
    var doc: (GapDocStringBuilder.() -> Any?)? = null
        private set
    var permissions: (GapDocStringBuilder.() -> Any?)? = null
        private set
    /**
     * Keyed by segment name without braces. A later description for the same name replaces the
     * earlier one but keeps its first position, as a linked map does.
     */
    val pathSegments: MutableMap<String, () -> String> = linkedMapOf()
    val queryParameters: MutableList<GapMethodQueryParameter> = mutableListOf()
    val samples: MutableList<GapSampleCommunication> = mutableListOf()
    var subject: GapTypeDocRef? = null
        private set
    var request: GapTypeDocRef? = null
        private set
    var responseContainer: GapDocContainer? = null
        private set

    fun doc(block: GapDocStringBuilder.() -> Any?) {
        doc = block
    }

    fun permissions(block: GapDocStringBuilder.() -> Any?) {
        permissions = block
    }

    fun pathSegment(name: String, text: () -> String) {
        pathSegments[name] = text
    }

    fun idParameter(description: String) = pathSegment("id") { description }

    fun queryParameter(name: String, type: GQueryParamType, block: GapMethodQueryParameter.() -> Unit) {
        queryParameters.add(GapMethodQueryParameter(name, type).apply(block))
    }

    fun sample(block: GapSampleCommunication.() -> Unit) {
        samples.add(GapSampleCommunication().apply(block))
    }

    /**
     * Describes path parameters, as `"{id}" shouldDescribedBy "…"`.
     */
    fun params(block: GapMethodDocRef.() -> Unit) = block()

    /**
     * Strips the braces only when both are present, so "{id}" and "id" describe the same segment,
     * while "{id" keeps its brace.
     */
    infix fun String.shouldDescribedBy(description: String) = pathSegment(removeSurrounding("{", "}")) { description }

    fun param(name: String, description: String) = pathSegment(name) { description }

    /**
     * Unlike queryParameter, this adds a parameter that is already built, such as one from
     * fieldsParam; entries with the same name are all kept.
     */
    fun param(parameter: GapMethodQueryParameter) {
        queryParameters.add(parameter)
    }

    fun fieldsParam() = GapMethodQueryParameter("fields", GQueryParamType.STRING).apply {
        doc { "The attributes of the returned entities, as a comma-separated list; nested attributes in parentheses." }
    }

    /**
     * The dollar sign is escaped, so the name is the literal $skip and not a string template.
     */
    fun skipParam() = GapMethodQueryParameter("\$skip", GQueryParamType.INTEGER).apply {
        doc { "The number of entities to skip from the start of the list." }
    }

    fun topParam() = GapMethodQueryParameter("\$top", GQueryParamType.INTEGER).apply {
        doc { "The largest number of entities to return." }
    }

    /**
     * The type the operation answers with.
     */
    fun subject(type: GapTypeDocRef) {
        subject = type
    }

    /**
     * The fields the request carries.
     */
    fun request(type: GapTypeDocRef) {
        request = type
    }

    /**
     * The answer is the entity that [container] documents for this resource.
     */
    fun response(container: GapDocContainer) {
        responseContainer = container
    }
}

enum class GQueryParamType {
    STRING, INTEGER
}

class GapMethodQueryParameter(val name: String, val type: GQueryParamType) {
    var doc: (GapDocStringBuilder.() -> Any?)? = null
        private set

    fun doc(block: GapDocStringBuilder.() -> Any?) {
        doc = block
    }

    /**
     * Builds an HTML link for use inside a doc block, with text and url inserted as they are.
     */
    fun ref(text: String, url: String): String = "<a href=\"$url\">$text</a>"
}

/**
 * One sample exchange: the request URI and bodies, with a description.
 */
class GapSampleCommunication {
    var uri: (() -> String)? = null
        private set
    var requestBody: (() -> String)? = null
        private set
    var responseBody: (() -> String)? = null
        private set
    var description: (() -> String)? = null
        private set

    fun uri(block: () -> String) {
        uri = block
    }

    fun requestBody(block: () -> String) {
        requestBody = block
    }

    fun responseBody(block: () -> String) {
        responseBody = block
    }

    fun description(block: () -> String) {
        description = block
    }
}

/**
 * How many values a property holds.
 */
enum class GCardinality(val multi: Boolean) {
    /**
     * multi tells whether the property holds a list; only C_0_N does.
     */
    C_0_1(false), C_1(false), C_0_N(true)
}
