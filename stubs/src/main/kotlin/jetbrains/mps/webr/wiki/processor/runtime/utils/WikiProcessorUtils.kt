// Stands in for the web framework's wiki-processor helpers: HTML attribute rewriting and the HTML processor hook.
package jetbrains.mps.webr.wiki.processor.runtime.utils

/**
 * The HTML tag whose attribute is being made.
 */
class TagTitle(val name: String)

data class HtmlAttribute(val key: String, val value: String)

interface AttributeCreator {
    /**
     * The attribute name this creator rewrites.
     */
    fun acceptableAttributeKey(): String

    fun create(value: String, tag: TagTitle): HtmlAttribute
}

/**
 * Rewrites attributes through the creator that accepts the attribute's name; attributes no
 * creator accepts stay as they are.
 */
class AttributeManufacture(vararg creators: AttributeCreator) {
    private val creators = creators.associateBy { it.acceptableAttributeKey().lowercase() }

    fun create(key: String, value: String, tag: TagTitle): HtmlAttribute =
            creators[key.lowercase()]?.create(value, tag) ?: HtmlAttribute(key, value)
}

interface HtmlProcessorWrapper {
    fun markup(input: String?, attributeManufacture: AttributeManufacture?, additionalHtmlStyleClass: String?): String?

    fun removeMarkup(input: String?): String?
}
