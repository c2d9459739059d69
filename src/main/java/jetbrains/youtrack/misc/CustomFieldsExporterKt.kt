/*
 * Fetches the custom-field exporter factory bean by name from the service locator and casts it to
 * the factory interface.
 */
@file:JvmName("CustomFieldsExporterKt")

package jetbrains.youtrack.misc

import jetbrains.springframework.configuration.runtime.ServiceLocator

fun getCustomFieldsExporterFactory(): CustomFieldsExporterFactory {
    return ServiceLocator.getBean("customFieldsExporterFactory") as CustomFieldsExporterFactory
}
