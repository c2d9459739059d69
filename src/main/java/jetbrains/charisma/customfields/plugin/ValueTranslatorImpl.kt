/*
 * Turns a parsed search value into its display text in a target locale. It tests the value's
 * runtime type in a fixed order and hands each kind to localizer messages, translatable enums,
 * supplied-field lookups or link-prototype messages. Spring must inject the supplied-field list
 * before any lookup runs. A value that matches no branch, or that a branch cannot translate,
 * yields null.
 */
package jetbrains.charisma.customfields.plugin

import java.util.Locale

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.charisma.customfields.complex.common.parser.CustomFieldNode
import jetbrains.charisma.customfields.complex.common.parser.GroupArchivedFieldValue
import jetbrains.charisma.customfields.complex.common.parser.LocalizableBundleCustomFieldValue
import jetbrains.charisma.customfields.complex.group.parser.GroupFieldValue
import jetbrains.charisma.customfields.complex.state.parser.GroupStateFieldValue
import jetbrains.charisma.customfields.complex.version.parser.GroupReleasedFieldValue
import jetbrains.charisma.customfields.parser.EmptyCustomFieldValue
import jetbrains.charisma.customfields.persistence.fields.XdLocalizableField
import jetbrains.charisma.customfields.predefined.BaseSuppliedField
import jetbrains.charisma.links.AbstractLinkTypeField
import jetbrains.charisma.links.LinkTypeFieldNode
import jetbrains.charisma.parser.filter.TagFieldValue
import jetbrains.charisma.parser.filter.UntaggedFieldValue
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.charisma.persistent.link.SuppliedIssueLink
import jetbrains.youtrack.api.l10n.TranslatableEnum
import jetbrains.youtrack.api.parser.IMyFieldValue
import jetbrains.youtrack.api.search.ValueTranslator
import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.core.persistent.user.XdUserGroup

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class ValueTranslatorImpl : ValueTranslator {

    /**
     * Name and empty-text lookups scan this list in order and take the first match, so list order
     * decides between duplicates.
     */
    @Autowired
    lateinit var baseSuppliedFields: List<BaseSuppliedField>

    /**
     * The first branch whose type matches returns, so earlier checks win for a value of several
     * types. fromLocale is read only for untagged values, and valueIdentifier only for empty,
     * untagged and tag values.
     */
    override fun translateValue(value: Any,
                                valueIdentifier: String?,
                                fromLocale: Locale,
                                locale: Locale,
                                translatableEnums: Iterable<TranslatableEnum>): String? {
        if (value is LocalizableBundleCustomFieldValue<*>) {
            // The stored name is matched against each enum's default-locale presentation, and that
            // enum's presentation in the target locale is returned.
            val identifier = (value.fieldValue as XdLocalizableField).name
            return tryFindTranslationForEnumOrState(identifier, locale, translatableEnums)
        }
        if (value is IMyFieldValue<*>)    // myself value
            // Every value of this kind gives the same message, whatever its identifier.
            return jetbrains.youtrack.core.l10n.localizer.getMsgInLocale("youtrack.single_user_field_type.me", locale)

        if (value is CustomFieldNode) {
            // The prototype name is compared with each supplied field's default-locale name, so
            // custom fields that are not supplied fields translate to null.
            val fieldName = (value.field as CategorizedCustomField).prototype.name
            val suppliedField = getSuppliedFieldByName(fieldName)
            return suppliedField?.getFieldName(locale)
        }
        if (value is GroupFieldValue) {
            val group = value.fieldValue as XdUserGroup
            // Only the all-users group has a translated name; any other group gives null.
            return if (group.allUsersGroup) jetbrains.youtrack.core.l10n.localizer.getMsgInLocale("youtrack.group.all_users_name", locale)
            else null
        }
        if (value is EmptyCustomFieldValue) {
            return translateEmptyCustomFieldValue(valueIdentifier, locale)
        }
        // Only isUnresolved chooses between the unresolved and resolved wording.
        if (value is GroupStateFieldValue) {
            return if (value.isUnresolved) GroupStateFieldValue.getUnresolvedInLocale(locale)
            else GroupStateFieldValue.getResolvedInLocale(locale)
        }
        if (value is GroupReleasedFieldValue) {
            return GroupReleasedFieldValue.getReleasedInLocale(locale)
        }
        if (value is GroupArchivedFieldValue) {
            return jetbrains.youtrack.core.l10n.localizer.getMsgInLocale(Localization.archived, locale)
        }
        if (value is LinkTypeFieldNode) {
            return translateIssueLinkType(value.field as AbstractLinkTypeField, locale)
        }

        if (value is UntaggedFieldValue) {
            // If the identifier equals the no-tag message in the source locale, the no-tag message
            // is returned in the target locale. Any other identifier, such as a differently worded
            // input, maps to the untagged message instead.
            return if (jetbrains.youtrack.core.l10n.localizer.getMsgInLocale("jetbrains.yoturack.keyword_installer.tags.no_tag", fromLocale) == valueIdentifier)
                jetbrains.youtrack.core.l10n.localizer.getMsgInLocale("jetbrains.yoturack.keyword_installer.tags.no_tag", locale)
            else jetbrains.youtrack.core.l10n.localizer.getMsgInLocale("jetbrains.yoturack.keyword_installer.tags.untagged", locale)
        }

        // Only tags whose identifier equals the star name, ignoring case, are translated; other
        // tags fall through to null.
        if (value is TagFieldValue && jetbrains.charisma.persistent.issueFolders.starService.starName.equals(valueIdentifier, true))
            return jetbrains.charisma.persistent.issueFolders.starService.getStarNameInLocale(locale)

        return null
    }

    private fun translateEmptyCustomFieldValue(value: String?, locale: Locale): String? {
        // The match against emptyFieldText ignores case, and a null value matches no field, so the
        // result is null.
        val field = baseSuppliedFields.firstOrNull { value != null && value.equals(it.emptyFieldText, true) }
        return field?.getEmptyFieldTextInLocale(locale)
    }

    private fun tryFindTranslationForEnumOrState(enumValue: String?, locale: Locale, translatableEnums: Iterable<TranslatableEnum>): String? {
        // The comparison ignores case, and the first enum whose default-locale presentation
        // matches wins.
        val te = translatableEnums.firstOrNull { it.presentation(ILocalizer.DEFAULT_LOCALE).equals(enumValue!!, true) }
        return te?.presentation(locale)
    }

    private fun translateIssueLinkType(link: AbstractLinkTypeField, locale: Locale): String? {
        // A prototype that is not translatable returns null.
        val prototype = link.link.prototype
        if (prototype.isTranslatable) {
            // Every direction except INWARD is read as source-to-target.
            val outward = link.link.direction != LinkDirection.INWARD
            // In the default locale the prototype's own stored wording is returned. Other locales
            // look up the supplied link's messages by prototype name.
            return if (jetbrains.youtrack.api.l10n.localizationService.isDefaultLocale(locale))
                if (outward) prototype.sourceToTarget else prototype.targetToSource
            else {
                val linkPrototypeMessages = SuppliedIssueLink.getByName(prototype.name)
                if (outward)
                    linkPrototypeMessages.getSourceToTarget(locale)
                else linkPrototypeMessages.getTargetToSource(locale)
            }
        }
        return null
    }

    private fun getSuppliedFieldByName(fieldName: String): BaseSuppliedField? {
        // Unlike the empty-text lookup, this name comparison is exact and case-sensitive.
        return baseSuppliedFields.firstOrNull { it.getFieldName(ILocalizer.DEFAULT_LOCALE) == fieldName }
    }
}
