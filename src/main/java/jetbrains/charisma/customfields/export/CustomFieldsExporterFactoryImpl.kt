/*
 * Spring bean, registered as customFieldsExporterFactory, that builds a new
 * CustomFieldsExporterImpl for each set of issues.
 */
package jetbrains.charisma.customfields.export

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.misc.CustomFieldsExporter
import jetbrains.youtrack.misc.CustomFieldsExporterFactory
import org.springframework.stereotype.Component

@Component("customFieldsExporterFactory")
public open class CustomFieldsExporterFactoryImpl : CustomFieldsExporterFactory {
    /**
     * The exporter does its setup in its constructor, so each call walks the given issues once.
     */
    override fun createExporter(issues: Iterable<XdIssue>): CustomFieldsExporter {
        return CustomFieldsExporterImpl(issues);
    }
}
