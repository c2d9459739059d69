/*
 * Represents one value of a bundle-backed custom field in the query and command parser, pairing
 * the field element with the bundle it belongs to. The stored bundle drives the project lookups,
 * which select project custom fields built from a given prototype that are bound to that bundle.
 * The same bundle is handed to the suggestion object when this value is offered as a completion.
 * Archived values are hidden from suggestions unless the command removes a value.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.BundleCustomFieldType
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.parser.BaseCustomFieldValue
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.charisma.parser.filter.findKeyWord
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.api.parser.LocalContext
import jetbrains.youtrack.api.parser.Suggestion
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.parser.api.PrefixIterableKey
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query

open class BundleCustomFieldValue<T : XdField> : BaseCustomFieldValue<T> {
    /**
     * Set by both constructors and never reassigned; every project lookup and suggestion built
     * here uses it.
     */
    private val bundle: jetbrains.charisma.customfields.persistence.fields.XdFieldBundle<*>

    constructor(field: T,
                bundle: jetbrains.charisma.customfields.persistence.fields.XdFieldBundle<*>,
                matchingStart: Int,
                customFieldType: jetbrains.charisma.customfields.complex.common.BundleCustomFieldType<*, *>)
            : super(field, matchingStart, customFieldType) {
        this.bundle = bundle
    }

    /**
     * Lets subclasses choose the suggestion flag explicitly instead of taking the superclass
     * default.
     */
    protected constructor(field: T,
                          bundle: jetbrains.charisma.customfields.persistence.fields.XdFieldBundle<*>,
                          matchingStart: Int,
                          customFieldType: jetbrains.charisma.customfields.complex.common.BundleCustomFieldType<*, *>,
                          shouldSuggest: Boolean)
            : super(field, matchingStart, customFieldType, shouldSuggest) {
        this.bundle = bundle
    }

    /**
     * Filters project custom fields by prototype and bundle, then maps them to their projects
     * without duplicates, so two matching fields in one project yield that project once; no match
     * gives an empty query.
     */
    override fun getProjectsUsingValue(customFieldPrototype: XdCustomFieldPrototype): XdQuery<XdProject> {
        return XdBundleProjectCustomField.query(
                (XdBundleProjectCustomField::prototype eq customFieldPrototype) and
                        (XdBundleProjectCustomField::bundle eq bundle)
        ).mapDistinct(XdProjectCustomField::project)
    }

    /**
     * Gives false when no project custom field matches, and `any` stops at the first one whose
     * project matches.
     */
    fun isProjectUsingValue(project: XdProject, customFieldPrototype: XdCustomFieldPrototype): Boolean {
        // Compares the raw "project" link of each matching project field with the given project
        return XdBundleProjectCustomField.query(
                (XdProjectCustomField::prototype eq customFieldPrototype) and
                        (XdBundleProjectCustomField::bundle eq bundle)
        ).entityIterable.any { it.getLink("project") == project.entity }
    }

    override fun getName(value: T): String = value.name

    /**
     * For example, an archived value is suggested for a remove command when the base check passes,
     * but not when the command is null.
     */
    override fun shouldSuggest(command: PredefinedCommandType?): Boolean =
            shouldSuggest() && (!fieldValue.archived || command == PredefinedCommandType.remove)

    override val multiValueDescription: String?
        get() = Localization.multiValueDescription()

    /**
     * The suggestion receives the bundle as an `XdBundle` together with this value's name.
     */
    override fun createFieldValueSuggestion(context: LocalContext): Suggestion =
            BundleCustomFieldValueSuggestion(name, bundle as XdBundle<*>, context)

    companion object {

        // Looks up the value's name in the keyword prefix trees for this class, passing the value
        // itself along; the result may be null.
        fun findKeyWord(keyWordBundle: IPrefixTrees, value: XdField,
                        key: PrefixIterableKey<out BaseFieldValue<out XdField>>): IFieldValue<*>? {
            return findKeyWord(keyWordBundle, BundleCustomFieldValue::class.java, value.name, key, value)
        }
    }
}
