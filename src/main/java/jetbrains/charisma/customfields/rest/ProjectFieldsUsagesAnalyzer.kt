package jetbrains.charisma.customfields.rest

import kotlinx.dnq.query.asSequence
import org.springframework.stereotype.Component

/**
 * A custom field is used by its fields in projects.
 */
@Component
class ProjectFieldsUsagesAnalyzer : CustomFieldUsagesAnalyzer {
    override fun getUsages(field: CustomField): Iterable<CustomFieldUsage> =
            field.xdEntity.instances.asSequence().map { CustomFieldProjectUsage(it.entity.wrapProjectField()) }.toList()
}
