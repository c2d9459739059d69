/*
 * Defines a search keyword, named by the localized word for released, that matches issues whose
 * version field links to at least one released version. The companion adds or removes one instance
 * per locale under versionGroupTreeKey in a keyword installer. Each instance gives two forms of
 * the same released-flag test: filter builds a database query and matchesIssue checks a single
 * issue in memory.
 */
package jetbrains.charisma.customfields.complex.version.parser

import java.util.Locale

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.parser.GroupField
import jetbrains.charisma.customfields.complex.version.versionGroupTreeKey
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersion
import jetbrains.charisma.parser.XdEntityKeywordInstaller
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.charisma.parser.filter.NullableFieldValue
import jetbrains.exodus.query.LinksEqualDecorator
import jetbrains.exodus.query.PropertyEqual
import jetbrains.youtrack.core.persistent.issue.XdIssue

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.query
import kotlinx.dnq.util.getDBName

open class GroupReleasedFieldValue(name: String, description: String, shouldSuggest: Boolean) : NullableFieldValue<XdProjectVersion>(null, name, description, 0, shouldSuggest), GroupField {

    companion object {
        fun getReleasedInLocale(locale: Locale): String {
            return Localization.released(locale)
        }

        /**
         * The name and the description use the same locale, and uninstallInLocale looks up the
         * same localized name later.
         */
        fun installInLocale(installer: XdEntityKeywordInstaller<in XdProjectVersion, BaseFieldValue<XdProjectVersion>>,
                            locale: Locale, shouldSuggest: Boolean) {
            val name = getReleasedInLocale(locale)
            val description = Localization.version(locale)
            installer.add(versionGroupTreeKey, name, GroupReleasedFieldValue(name, description, shouldSuggest))
        }

        fun uninstallInLocale(installer: XdEntityKeywordInstaller<in XdProjectVersion, BaseFieldValue<XdProjectVersion>>,
                              locale: Locale) {
            // The predicate limits removal to GroupReleasedFieldValue entries. Another keyword
            // type with the same localized name under this key is not matched.
            installer.remove(versionGroupTreeKey, getReleasedInLocale(locale)) { it is GroupReleasedFieldValue }
        }
    }

    override fun isUnintersectable() = true

    override fun filter(prototype: XdCustomFieldPrototype): XdQuery<XdIssue> {
        // issues linked through this field to a released version
        val linksEqualDecorator = LinksEqualDecorator(
                prototype.id,
                PropertyEqual(XdProjectVersion::released.getDBName(), true),
                XdProjectVersion.entityType)
        // The decorator follows the link whose name is the prototype id and keeps XdProjectVersion
        // targets whose stored released property is true. getDBName supplies the persisted
        // property name.
        return XdIssue.query(linksEqualDecorator)
    }

    /**
     * An issue with no values for the field gives false. The cast assumes every value of this
     * prototype is an XdProjectVersion.
     */
    override fun matchesIssue(prototype: XdCustomFieldPrototype, issue: XdIssue): Boolean {
        return prototype.getValues(issue).any { (it as XdProjectVersion).released }
    }

}
