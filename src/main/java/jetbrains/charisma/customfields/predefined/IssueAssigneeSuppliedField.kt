/*
 * Registers the assignee as a supplied custom field of single-user type, with its ordinal and
 * localization ids set in init after construction. Its prototype is looked up by field name and
 * type, and if that finds nothing, any prototype of the single-user type is used. Its defaults
 * take the no-assignee text as their null value text. As IssueAssigneeProvider it also supplies a
 * search keyword.
 */
package jetbrains.charisma.customfields.predefined

import java.util.Locale

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.user.XdUserCustomFieldDefaults
import jetbrains.charisma.customfields.complex.user.singleUserFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.prototypes
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.plugin.IssueAssigneeProvider

import kotlinx.dnq.query.firstOrNull

import org.springframework.stereotype.Component

@Component("issueAssignee")
class IssueAssigneeSuppliedField : BaseSuppliedField(), IssueAssigneeProvider {
    @PostConstruct
    fun init() {
        ordinal = 3
        emptyFieldTextLocalizationId = Localization.noAssignee
        fieldNameLocalizationId = Localization.assigneeName
        aliasesLocalizationId = Localization.assigneeAliases
    }

    override val customFieldType: CustomFieldType<*, *>
        get() = singleUserFieldType

    override fun createDefaults() = XdUserCustomFieldDefaults.new {
        nullValueText = this@IssueAssigneeSuppliedField.emptyFieldText
    }

    /**
     * Returns null only when no prototype of the single-user type exists at all.
     */
    override val prototypeNullable: XdCustomFieldPrototype?
        get() = XdCustomFieldPrototype.findPrototype(fieldName, singleUserFieldType) ?: singleUserFieldType.prototypes.firstOrNull()

    override fun getSearchKeyWord(locale: Locale): String {
        // The keyword is the text before the first comma of the aliases, or the whole string if it
        // has no comma. The !! throws if getAliases returns null for the locale.
        return getAliases(locale)!!.split(",").get(0)
    }
}
