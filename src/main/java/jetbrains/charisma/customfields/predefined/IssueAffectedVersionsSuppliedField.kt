/*
 * Registers the Affected versions field as a Spring bean. After construction it sets its ordinal
 * and localization ids, names Fix versions as its paired field and gives new bundle defaults the
 * localized empty-value text.
 */
package jetbrains.charisma.customfields.predefined

import javax.annotation.PostConstruct
import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.XdBundleCustomFieldDefaults
import org.springframework.stereotype.Component

@Component("issueAffectedVersions")
class IssueAffectedVersionsSuppliedField : IssueVersionsSuppliedField() {
    @PostConstruct
    fun init() {
        // Ordinal 5 puts it just before Fix versions, which uses 6.
        ordinal = 5
        emptyFieldTextLocalizationId = Localization.noAffectedVersion
        fieldNameLocalizationId = Localization.affectedVersionsName
        aliasesLocalizationId = Localization.affectedVersionsAliases
        fieldBundleLocalizationId = Localization.affectedVersionsBundleName
    }

    override val pairedField: SuppliedField get() = issueFixVersions

    override fun createDefaults() = XdBundleCustomFieldDefaults.new {
        nullValueText = this@IssueAffectedVersionsSuppliedField.emptyFieldText
    }
}
