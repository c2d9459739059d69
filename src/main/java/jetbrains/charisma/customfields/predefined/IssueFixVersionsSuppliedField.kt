/*
 * Registers the Fix versions field as a Spring bean. It mirrors the Affected versions field, with
 * ordinal 6, its own localization ids and Affected versions as its paired field.
 */
package jetbrains.charisma.customfields.predefined

import javax.annotation.PostConstruct
import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.XdBundleCustomFieldDefaults
import org.springframework.stereotype.Component

@Component("issueFixVersions")
class IssueFixVersionsSuppliedField : IssueVersionsSuppliedField() {
    @PostConstruct
    fun init() {
        ordinal = 6
        emptyFieldTextLocalizationId = Localization.noFixVersions
        fieldNameLocalizationId = Localization.fixVersionsName
        aliasesLocalizationId = Localization.fixVersionsAliases
        fieldBundleLocalizationId = Localization.fixVersionsBundleName
    }

    override val pairedField: SuppliedField get() = issueAffectedVersions

    /**
     * The qualified this reads the supplied field's emptyFieldText, because inside the builder
     * block a bare this is the new defaults entity.
     */
    override fun createDefaults() = XdBundleCustomFieldDefaults.new {
        nullValueText = this@IssueFixVersionsSuppliedField.emptyFieldText
    }
}
