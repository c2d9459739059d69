/*
 * On a locale switch, loads all super-user entities and calls localize on those implementing
 * LocalizedUser; both locale arguments are ignored.
 */
package jetbrains.youtrack.misc

import java.util.Locale

import jetbrains.youtrack.api.l10n.ITranslator
import jetbrains.youtrack.api.l10n.LocalizedUser
import jetbrains.youtrack.core.persistent.user.XdSuperUser

import kotlinx.dnq.query.toList

import org.springframework.stereotype.Service

@Service
public class UserNamesTranslator : ITranslator {

    override fun getOrdinal(): Int = 200

    override fun toLocale(fromLocale: Locale, toLocale: Locale) = XdSuperUser.all().toList().filterIsInstance<LocalizedUser>().forEach { it.localize() }
}
