/*
 * Spring service that collects every usage of a custom field by asking each injected analyzer and
 * joining their results in order.
 */
package jetbrains.charisma.customfields.rest

import javax.inject.Inject

import org.springframework.stereotype.Service

@Service
class CustomFieldUsagesProvider {
  @Inject
  var analyzers: Collection<CustomFieldUsagesAnalyzer> = listOf()

  fun getCustomFieldUsages(field: CustomField): Iterable<CustomFieldUsage> {
    val result = arrayListOf<CustomFieldUsage>()
    analyzers.forEach {
      result.addAll(it.getUsages(field))
    }
    return result
  }
}
