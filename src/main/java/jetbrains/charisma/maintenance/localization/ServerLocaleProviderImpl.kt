/*
 * Exposes the server-wide locale as a named Spring bean and reads it from application metadata on
 * every access instead of caching it.
 */
package jetbrains.charisma.maintenance.localization

import java.util.Locale

import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.service.ServerLocaleProvider
import jetbrains.youtrack.persistent.XdApplicationMetaData

import org.springframework.stereotype.Component

@Component("serverLocaleProvider")
@LocalScoped
open class ServerLocaleProviderImpl : ServerLocaleProvider {
    override val serverLocale: Locale
        get() = XdApplicationMetaData.getLocale()
}
