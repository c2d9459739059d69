/*
 * Entry points for rendering wiki text as HTML and for stripping its markup, both delegating to
 * the CharismaHtmlTextWikiProcessor singleton. markup configures one processor per call with
 * attribute manufacture, an extra style class, link context and logo URL, then runs processSafe.
 */
package jetbrains.youtrack.markup.wiki

import jetbrains.charisma.wiki.CharismaHtmlTextWikiProcessor
import jetbrains.charisma.wiki.CharismaHtmlTextWikiProcessorMarkup
import jetbrains.mps.webr.wiki.processor.runtime.utils.AttributeManufacture
import jetbrains.mps.webr.wiki.processor.runtime.utils.HtmlProcessorWrapper
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.persistent.LogoProvider

class YouTrackHtmlProcessorWrapper : HtmlProcessorWrapper {

  override fun markup(input: String?, attributeManufacture: AttributeManufacture?, additionalHtmlStyleClass: String?): String? {
    // A fresh provider per call, shared by both query and issue links.
    val appContextProvider = YouTrackWikiAppContextProvider()
    // The cast exposes the configuration setters and throws if the processor is another type.
    return (CharismaHtmlTextWikiProcessor.getInstance().createProcessor(input) as CharismaHtmlTextWikiProcessorMarkup)
      .setCharismaHtmlTextWikiProcessor_attributeManufacture(attributeManufacture)
      .setCharismaHtmlTextWikiProcessor_additionalHtmlStyleClass(additionalHtmlStyleClass)
      .setQueryLinkcontextProvider(appContextProvider)
      .setIssueLinkappContextProvider(appContextProvider)
      .setIssueLinklogoUrl((ServiceLocator.getBean(LogoProvider::class.java.simpleName.decapitalize()) as LogoProvider).logoUrl)
      .processSafe()
  }


  override fun removeMarkup(input: String?): String? {
    return CharismaHtmlTextWikiProcessor.getInstance().createRemoveMarkupProcessor(input).processSafe()
  }
}
