/*
 * Spring component that collects every injected converter and converter provider and looks
 * converters up by source type.
 */
package jetbrains.charisma.customfields.plugin.converter

import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.rest.CustomFieldConvertersProvider
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("customFieldConverters")
class CustomFieldConverters : CustomFieldConvertersProvider {

    @Autowired
    lateinit var converters: List<CustomFieldConverter>

    @Autowired
    lateinit var providers: List<ConverterProvider>

    /**
     * Takes the first converter with the wanted target from the filtered list, or null if none
     * exists.
     */
    fun findConverter(fromType: CustomFieldType<*, *>, toType: CustomFieldType<*, *>): CustomFieldConverter? =
            findConverters(fromType).firstOrNull { it.to == toType }

    /**
     * Joins directly registered converters with a matching source to those the providers offer,
     * then drops any whose target type is hidden; duplicates are kept.
     */
    override fun findConverters(fromType: CustomFieldType<*, *>): Collection<CustomFieldConverter> {
        val allConverters = converters.filter { it.from == fromType } +
                providers.flatMap { it.getConvertersForType(fromType) }
        return allConverters.filter { !it.to.isHidden() }
    }
}
