/*
 * Configures an inherited bundle converter as a named Spring bean, setting its identifier,
 * localized label and field types after construction.
 */
package jetbrains.charisma.customfields.complex.build

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.BundleMultiToSingleTypeConverter

import org.springframework.stereotype.Component

@Component("multipleToSingleBuildTypeConverter")
class BuildMultiToSingleTypeConverter : BundleMultiToSingleTypeConverter() {

    /**
     * Spring calls this once after construction, before the bean is handed to other beans.
     */
    @PostConstruct
    fun init() {
        name = "MultiToSingleBuildFieldTypeConverter"
        localizedNameGetter = Localization.buildMultiToSingle
        // The direction is fixed here: multi-value build fields become single-value build fields.
        from = multiBuildFieldType
        to = singleBuildFieldType
    }
}
