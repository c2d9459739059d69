/*
 * Supplies the shared logic for predefined custom fields whose names, aliases and empty-value
 * texts come from localization keys. Reading prototype returns the stored prototype for the
 * default-language name and field type, or else creates one and sets its visibility, auto-attach
 * flag, defaults, ordinal and aliases. Project lookups match a project's fields by prototype name
 * and, when asked, create the project field from that prototype. Subclasses provide the field type
 * and the defaults.
 */
package jetbrains.charisma.customfields.predefined

import java.util.Locale

import jetbrains.charisma.customfields.persistence.XdCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.plugin.categorizedFieldService
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdProject

import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.matches
import kotlinx.dnq.query.query
import kotlinx.dnq.util.getSafe

abstract class BaseSuppliedField : SuppliedField {

    /**
     * Must be assigned before fieldName, prototype or any project lookup is read, or the read
     * throws UninitializedPropertyAccessException.
     */
    lateinit var fieldNameLocalizationId: String
    lateinit var emptyFieldTextLocalizationId: String

    var aliasesLocalizationId: String? = null
    var visibleByDefault: Boolean = true
    override var ordinal: Int = 0

    open val isAutoAttached: Boolean
        get() = true

    val fieldName: String
        get() = localizer.getDefaultMsg(fieldNameLocalizationId)

    val aliases: String?
        get() = aliasesLocalizationId?.let(localizer::localizedMsgInServerLocale)

    /**
     * An existing prototype is returned unchanged, so its settings are written only on the path
     * through findOrCreatePrototype.
     */
    override val prototype: XdCustomFieldPrototype get() {
        prototypeNullable?.let {
            return it
        }

        return customFieldType.findOrCreatePrototype(fieldName).also { prototype ->
            prototype.defaultVisibility = visibleByDefault
            // canCreateAutoAttached runs before this prototype's flag is set, so another prototype
            // of the same name that already has the flag keeps this one off.
            prototype.autoAttached = isAutoAttached && canCreateAutoAttached()

            // getSafe lets an unset defaults reference be checked without reading it directly, so
            // the old defaults are deleted only when present.
            if (prototype.getSafe(XdCustomFieldPrototype::defaults) != null) {
                prototype.defaults.delete()
            }
            prototype.defaults = createDefaults()
            prototype.ordinal = ordinal

            // aliases is recomputed from the localizer on each read, and a null key leaves the
            // prototype's aliases as they were.
            if (aliases != null) {
                prototype.aliases = aliases
            }
        }
    }

    override val prototypeNullable: XdCustomFieldPrototype? get() {
        return XdCustomFieldPrototype.findPrototype(fieldName, customFieldType)
    }

    // only one prototype with a given name may be auto-attached
    private fun canCreateAutoAttached(): Boolean {
        return XdCustomFieldPrototype.query(XdCustomFieldPrototype::name eq fieldName and
                (XdCustomFieldPrototype::autoAttached eq true)).isEmpty
    }

    override fun getProjectField(project: XdProject): XdProjectCustomField? {
        return getProjectField(project, false)
    }

    open fun getProjectField(project: XdProject, create: Boolean): XdProjectCustomField? {
        // Matches on prototype name only, not on field type, and returns the first hit; with
        // create false a miss gives null.
        return project.fields.query(XdProjectCustomField::prototype matches (XdCustomFieldPrototype::name eq fieldName)).firstOrNull() ?:
                if (create) synchronized(this) {
                    createProjectFieldFromPrototype(project, prototype)
                } else null
    }

    override val parserField: IField? get() {
        // Unlike prototype, this never creates anything and returns null when no prototype exists
        // yet.
        val prototype = prototypeNullable ?: return null
        return categorizedFieldService.findCategorizedField(prototype)
    }

    protected abstract fun createDefaults(): XdCustomFieldDefaults

    override val emptyFieldText: String get() {
        return localizer.localizedMsgInServerLocale(emptyFieldTextLocalizationId)
    }

    fun getEmptyFieldTextInLocale(locale: Locale): String {
        return localizer.getMsgInLocale(emptyFieldTextLocalizationId, locale)
    }

    protected abstract val customFieldType: CustomFieldType<*, *>

    protected fun createProjectFieldFromPrototype(project: XdProject, prototype: XdCustomFieldPrototype): XdProjectCustomField =
            prototype.findOrCreateProjectCustomField(project)
                    .also { it.nullValueText = emptyFieldText }

    override fun getAliases(locale: Locale): String? = aliasesLocalizationId?.let {
        localizer.getMsgInLocale(it, locale)
    }

    override val nonLocalizedFieldName: String get() {
        return localizer.getDefaultMsg(fieldNameLocalizationId)
    }

    override fun getFieldName(locale: Locale): String {
        return localizer.getMsgInLocale(fieldNameLocalizationId, locale)
    }

}
