/*
 * Rewrites the localized texts of translatable link prototypes when the application locale
 * changes. Switching to the default locale clears them, and any other locale fills them from the
 * supplied link texts.
 */
package jetbrains.charisma.links

import java.util.Locale
import jetbrains.charisma.persistent.link.SuppliedIssueLink
import jetbrains.youtrack.api.l10n.ITranslator
import jetbrains.youtrack.api.l10n.localizationService
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import kotlinx.dnq.query.asIterable
import org.springframework.stereotype.Component

@Component
class IssueLinkPrototypeTranslator : ITranslator {
    override fun getOrdinal(): Int = 50

    override fun toLocale(fromLocale: Locale, toLocale: Locale) {
        XdIssueLinkPrototype.all().asIterable().filter { it.isTranslatable }.forEach { linkPrototype ->
            if (localizationService.isDefaultLocale(toLocale)) {
                // With localizedName null, AggregatedLinkTypeField builds only its default alias.
                linkPrototype.localizedName = null
                linkPrototype.localizedSourceToTarget = null
                linkPrototype.localizedTargetToSource = null
            } else {
                // The name and both direction texts come from one supplied link entry, found by
                // the prototype's name and resolved for toLocale.
                val textProperties = SuppliedIssueLink.getByName(linkPrototype.name)
                linkPrototype.localizedName = textProperties.getName(toLocale)
                linkPrototype.localizedTargetToSource = textProperties.getTargetToSource(toLocale)
                linkPrototype.localizedSourceToTarget = textProperties.getSourceToTarget(toLocale)
            }
        }
    }
}
