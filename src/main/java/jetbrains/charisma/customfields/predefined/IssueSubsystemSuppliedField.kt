/*
 * Supplies the predefined Subsystem field, which is backed by an owned-field bundle of the single
 * owned-field type. Unlike State, it has no default value and may be left empty. init sets its
 * ordinal and localization ids, including aliases, after the component is built. createDefaults
 * stores the empty-field text as the text shown for a null value.
 */
package jetbrains.charisma.customfields.predefined

import javax.annotation.PostConstruct
import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.XdBundleCustomFieldDefaults
import jetbrains.charisma.customfields.complex.ownedField.singleOwnedFieldType
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.customfields.persistence.fields.XdOwnedFieldBundle
import jetbrains.charisma.customfields.plugin.CustomFieldType
import org.springframework.stereotype.Component

@Component("issueSubsystem")
class IssueSubsystemSuppliedField : BaseBundleSuppliedField() {
    override val defaultValueName: String? = null
    override val canHaveNullValue: Boolean = true
    override val customFieldType: CustomFieldType<*, *> get() = singleOwnedFieldType

    @PostConstruct
    fun init() {
        ordinal = 4
        emptyFieldTextLocalizationId = Localization.noSubsystem
        fieldNameLocalizationId = Localization.subsystemName
        aliasesLocalizationId = Localization.subsystemAliases
    }

    override fun createDefaults(): XdBundleCustomFieldDefaults =
        XdBundleCustomFieldDefaults.new {
            // This is the text displayed when the field is empty, which canHaveNullValue permits.
            nullValueText = emptyFieldText
        }

    override fun createBundle(name: String): XdFieldBundle<*> =
        XdOwnedFieldBundle.new {
            this.name = name
        }

    /**
     * Only owned-field bundles count as matching, so no other bundle kind can back this field.
     */
    override fun bundleMatchesType(bundle: XdBundle<*>): Boolean = bundle is XdOwnedFieldBundle
}
