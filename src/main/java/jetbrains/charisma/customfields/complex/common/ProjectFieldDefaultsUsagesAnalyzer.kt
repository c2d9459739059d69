package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.rest.wrapProjectField
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

/**
 * A bundle element is used by the project fields that have it among their default values.
 */
@Component
class ProjectFieldDefaultsUsagesAnalyzer : BundleElementUsagesAnalyzer {
    override fun getUsages(element: BundleElement): Iterable<BundleElementUsage> =
            XdBundleProjectCustomField.query(XdBundleProjectCustomField::defaultValues contains element.xdEntity)
                    .asSequence()
                    .map { ProjectFieldBundleElementUsage(element, it.entity.wrapProjectField()) }
                    .toList()
}
