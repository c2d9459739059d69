/*
 * Serves the locale settings as a single-value REST resource and adds a POST "reload" endpoint
 * that reloads the localizer, then answers 200 OK.
 */
package jetbrains.charisma.persistent.globalSettings.locale

import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.core.Response
import jetbrains.gap.resource.components.impl.delegate.SingleValueWithSubResources
import jetbrains.youtrack.core.l10n.localizer

class LocaleSettingsResource(localeSettings: LocaleSettings) : SingleValueWithSubResources<LocaleSettings>(localeSettings) {
  @POST
  @Path("reload")
  fun reload(): Response {
    localizer.reload()
    return Response.ok().build()
  }
}
