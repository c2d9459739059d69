/*
 * Supplies the link target attribute for rendered markup, discarding whatever value the markup
 * gave and always emitting "_self".
 */
package jetbrains.youtrack.markup.wiki

import jetbrains.mps.webr.wiki.processor.runtime.utils.AttributeCreator
import jetbrains.mps.webr.wiki.processor.runtime.utils.HtmlAttribute
import jetbrains.mps.webr.wiki.processor.runtime.utils.TagTitle

class LinkAttributeCreator: AttributeCreator {
  override fun acceptableAttributeKey(): String = TARGET_ATTRIBUTE

  override fun create(value: String, tag: TagTitle) = HtmlAttribute(TARGET_ATTRIBUTE, "_self")

  companion object {
    private const val TARGET_ATTRIBUTE: String = "target"
  }
}
