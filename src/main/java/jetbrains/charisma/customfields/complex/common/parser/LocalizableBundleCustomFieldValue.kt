/*
 * Presents values of a localizable bundle field in queries, reusing BundleCustomFieldValue and
 * changing only how a value is named.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.complex.common.BundleCustomFieldType
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.customfields.persistence.fields.XdLocalizableField

/**
 * ignoreLocalization is negated before it reaches BundleCustomFieldValue, so passing true hands
 * the superclass false.
 */
open class LocalizableBundleCustomFieldValue<T : XdLocalizableField>(field: T, bundle: XdFieldBundle<*>,
                                                                    matchingStart: Int,
                                                                    customFieldType: BundleCustomFieldType<*, *>,
                                                                    ignoreLocalization: Boolean) : BundleCustomFieldValue<T>(field, bundle, matchingStart, customFieldType, !ignoreLocalization) {

    /**
     * Each value is named by its presentation string.
     */
    override fun getName(value: T): String = value.presentation
}
