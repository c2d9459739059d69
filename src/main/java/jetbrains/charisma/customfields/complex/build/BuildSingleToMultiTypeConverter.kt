/*
 * Sets up an inherited single-to-multi converter for build fields with its identifier, localized
 * label and field types.
 */
package jetbrains.charisma.customfields.complex.build

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.SingleToMultiTypeConverter

import org.springframework.stereotype.Component

/**
 * Without an explicit name, Spring registers this bean under a default name derived from the class
 * name.
 */
@Component
class BuildSingleToMultiTypeConverter : SingleToMultiTypeConverter() {

    @PostConstruct
    fun init() {
        name = "SingleToMultiBuildFieldTypeConverter"
        localizedNameGetter = Localization.buildSingleToMulti
        // This is the reverse of the multi-to-single build converter.
        from = singleBuildFieldType
        to = multiBuildFieldType
    }
}
