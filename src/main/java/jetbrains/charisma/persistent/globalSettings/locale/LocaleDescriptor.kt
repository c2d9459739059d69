/*
 * Wraps an optional locale entry as a REST entity whose id, locale code, language and community
 * flag are derived from that entry; without an entry, id is empty, the others are null or false.
 */
package jetbrains.charisma.persistent.globalSettings.locale

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.l10n.ILocaleEntrty

@RestPublic
open class LocaleDescriptor(@get:JsonIgnore
                       val entry: ILocaleEntrty? = null) : DelegateProvider<Entity>() {

  override val id: String
    get() = this.locale ?: ""
  /**
   * For a tag "pt-BR", locale gives "pt_BR" and language takes the part before the first dash,
   * "pt".
   */
  open val locale: String?
    get() = entry?.locale?.toLanguageTag()?.replace("-", "_")
  open val language: String?
    get() = entry?.locale?.toLanguageTag()?.split("-")?.first()
  open val community: Boolean
    get() = entry?.community ?: false
  var name: String? = entry?.name
  override fun canAccess() = true

}
