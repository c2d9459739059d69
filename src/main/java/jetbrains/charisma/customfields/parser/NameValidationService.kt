/*
 * Checks custom field names and aliases before changes are saved, and throws a
 * ConstraintsValidationException with a localized message when a rule is broken. checkPrototype
 * trims a prototype's name and localized name and rejects predefined field names and restricted
 * characters. It then looks for clashes with other prototypes of the same type, with auto-attached
 * prototypes, and with fields in every project that already uses the prototype. checkProjectField
 * checks a newly attached field against its own project, and checkConflictBeforeReplace checks a
 * project before one prototype is swapped for another. Checks on localized names run only when the
 * current locale is not the default one, and change detection reads pending, unsaved changes.
 */
package jetbrains.charisma.customfields.parser

import com.jetbrains.teamsys.dnq.database.EntityOperations
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.keyword.predefinedFieldService
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.query.NodeBase
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations
import jetbrains.youtrack.api.l10n.localizationService
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.util.hasChanges
import org.apache.commons.lang.StringUtils

object NameValidationService {

    /**
     * Each restricted character is swapped for the underscore at the same index in
     * replacementCharacters, so "a:b" becomes "a_b" and the name passes isValidName.
     */
    fun unforbidName(name: String): String {
        return StringUtils.replaceChars(name, restrictedCharacters, replacementCharacters)
    }

    fun checkPrototype(prototype: XdCustomFieldPrototype) {
        val prototypeEntity = prototype.entity as TransientEntity
        val isNew = prototype.isNew
        // True only if autoAttached changed in this transaction and is now set, so a prototype
        // that has just become auto-attached gets the full name check even when its name did not
        // change.
        val becameAutoAttached = prototype.hasChanges(XdCustomFieldPrototype::autoAttached)
                && prototype.autoAttached
        val hasNameChanges = EntityOperations.hasChanges(prototypeEntity, "name")
        val hasLocalizedNameChanges = EntityOperations.hasChanges(prototypeEntity, "localizedName")
        val hasTypeChanges = EntityOperations.hasChanges(prototypeEntity, "typeName")

        if (isNew || hasNameChanges || becameAutoAttached) {
            // The trimmed value is written back before checking, so the stored name is the one
            // that was validated; " Priority " is stored and checked as "Priority".
            prototype.name = prototype.name.trim()
            val newName = prototype.name
            checkName(prototype, newName)
            checkConflictInPrototypes(prototype, newName)
            checkConflictInProjects(prototype, newName)
        } else if (hasTypeChanges) {
            // Uniqueness among prototypes depends on both name and type, so a type-only change
            // needs just the prototype clash check, not the character or project checks.
            checkConflictInPrototypes(prototype, prototype.name)
        }

        if (!localizationService.isDefaultLocale) {
            if (isNew || hasLocalizedNameChanges || becameAutoAttached) {
                prototype.localizedName = prototype.localizedName?.trim()
                val newLocalizedName = prototype.localizedName
                // A null or empty localized name means there is nothing to check.
                if (!newLocalizedName.isNullOrEmpty()) {
                    // During translation the predefined-name and character rules are skipped, but
                    // conflict checks still run.
                    if (!localizationService.isTranslationInProgress) {
                        checkName(prototype, newLocalizedName)
                    }
                    checkConflictInPrototypes(prototype, newLocalizedName)
                    checkConflictInProjects(prototype, newLocalizedName)
                }
            } else if (hasTypeChanges) {
                val localizedName = prototype.localizedName
                if (localizedName != null && localizedName.isNotEmpty()) {
                    checkConflictInPrototypes(prototype, localizedName)
                }
            }
        }

        // Aliases are only checked for restricted characters; they are not checked for uniqueness.
        val aliases = AliasTokenizer(prototype.aliases)
        for (alias in aliases) {
            if (!isValidName(alias)) {
                dataAccessError(prototype, "CustomFieldPrototype.Character_{0}_is_not_allowed_in_a_field_alias_{1}", restrictedCharacters, alias)
            }
        }
    }

    /**
     * Only new fields are checked. The prototype's name, and outside the default locale its
     * localized name, are compared with the other fields in the same project.
     */
    fun checkProjectField(field: XdProjectCustomField) {
        val isNew = field.isNew
        if (isNew) {
            val name = field.prototype.name
            checkConflictInProject(field, name)
            if (!localizationService.isDefaultLocale) {
                val localizedName = field.prototype.localizedName
                if (localizedName != null) {
                    checkConflictInProject(field, localizedName)
                }
            }
        }
    }

    private val restrictedCharacters = ":"

    // One underscore for every restricted character
    private val replacementCharacters: String
        get() {
            val builder = StringBuilder()
            for (i in 0 until restrictedCharacters.length) {
                builder.append('_')
            }
            return builder.toString()
        }

    /**
     * The predefined-name test runs first, so "Priority:" would report the predefined-name error
     * rather than the character error if "Priority" were predefined. failBadName shows
     * localizedName when it is set, not necessarily the name being checked.
     */
    private fun checkName(prototype: XdCustomFieldPrototype, name: String) {
        if (predefinedFieldService.isPredefinedFieldName(name)) {
            failBadName(prototype)
        }

        if (!isValidName(name)) {
            badChar(prototype)
        }
    }

    /**
     * Covers every project where this prototype has an instance. Outside the default locale, the
     * name is also compared with other prototypes' localized names, so a new name "Status" clashes
     * with a field whose localized name is "Status".
     */
    private fun checkConflictInProjects(prototype: XdCustomFieldPrototype, name: String) {
        val fieldWithSameName = prototype.firstConflictingProjectFieldOrNull { _, conflictingPrototype ->
            conflictingPrototype.name == name
        }
        if (fieldWithSameName != null) {
            failNonUniqueNameInProject(prototype, name, fieldWithSameName.project)
        }
        if (!localizationService.isDefaultLocale) {
            val fieldWithSamePresentation = prototype.firstConflictingProjectFieldOrNull { _, conflictingPrototype ->
                conflictingPrototype.localizedName == name
            }
            if (fieldWithSamePresentation != null) {
                failNonUniqueNameInProject(prototype, name, fieldWithSamePresentation.project)
            }
        }
    }

    /**
     * A plain name clash needs the same typeName. The auto-attached clash ignores type, so an
     * auto-attached prototype's name must differ from every other auto-attached prototype's name.
     */
    private fun checkConflictInPrototypes(prototype: XdCustomFieldPrototype, name: String) {
        val nameCheck = firstConflictingSameTypePrototypeOrNull(prototype) {
            XdCustomFieldPrototype::name eq name
        }
        if (nameCheck != null) {
            failNonUniqueNameAndType(prototype, name)
        }
        if (prototype.autoAttached) {
            val autoAttachNameConflict = prototype.firstConflictingAutoAttachedPrototypeOrNull(
                XdCustomFieldPrototype::name eq name
            )
            if (autoAttachNameConflict != null) {
                failAutoAttachNonUniqueName(prototype, name)
            }
        }
        if (!localizationService.isDefaultLocale) {
            val presentationCheck = firstConflictingSameTypePrototypeOrNull(prototype) {
                XdCustomFieldPrototype::localizedName eq name
            }
            if (presentationCheck != null) {
                failNonUniqueNameAndType(prototype, name)
            }
            if (prototype.autoAttached) {
                val autoAttachPresentationCheck = prototype.firstConflictingAutoAttachedPrototypeOrNull(
                    XdCustomFieldPrototype::localizedName eq name
                )
                if (autoAttachPresentationCheck != null) {
                    failAutoAttachNonUniqueName(prototype, name)
                }
            }
        }
    }

    /**
     * This uses the overload for project fields, which compares fields rather than prototypes and
     * looks only at this field's own project.
     */
    private fun checkConflictInProject(field: XdProjectCustomField, name: String) {
        val fieldWithSameName = field.firstConflictingProjectFieldOrNull { _, conflictingPrototype ->
            conflictingPrototype.name == name
        }
        if (fieldWithSameName != null) {
            failNonUniqueNameInProject(field, name)
        }

        if (!localizationService.isDefaultLocale) {
            val fieldWithSamePresentation = field.firstConflictingProjectFieldOrNull { _, conflictingPrototype ->
                conflictingPrototype.localizedName == name
            }
            if (fieldWithSamePresentation != null) {
                failNonUniqueNameInProject(field, name)
            }
        }
    }

    /**
     * The query takes all other prototypes, keeps the auto-attached ones, and returns any name
     * match without looking at type.
     */
    private fun XdCustomFieldPrototype.firstConflictingAutoAttachedPrototypeOrNull(
        nameConflictNode: NodeBase
    ): XdCustomFieldPrototype? {
        return allExceptThis().query(
            nameConflictNode and (XdCustomFieldPrototype::autoAttached eq true)
        ).firstOrNull()
    }

    /**
     * The name condition is passed as a lambda and ANDed with an equal typeName, so only
     * prototypes of the same type can clash.
     */
    private fun firstConflictingSameTypePrototypeOrNull(
        prototype: XdCustomFieldPrototype,
        nameConflictNode: () -> NodeBase
    ): XdCustomFieldPrototype? {
        return prototype.allExceptThis().query(
            nameConflictNode() and (XdCustomFieldPrototype::typeName eq prototype.typeName)
        ).firstOrNull()
    }

    // All prototypes except the receiver itself
    private fun XdCustomFieldPrototype.allExceptThis(): XdQuery<XdCustomFieldPrototype> {
        // All entities of type "CustomFieldPrototype" minus the receiver's own entity, so a
        // prototype is never reported as clashing with itself.
        return QueryOperations.exclude(
            QueryOperations.queryGetAll("CustomFieldPrototype"),
            QueryOperations.singleton(entity)
        ).asQuery(XdCustomFieldPrototype)
    }

    private fun XdCustomFieldPrototype.firstConflictingProjectFieldOrNull(
        hasNameConflict: (XdCustomFieldPrototype, XdCustomFieldPrototype) -> Boolean
    ): XdProjectCustomField? {
        // Goes from this prototype's instances to their distinct projects, then to those projects'
        // distinct fields. Fields that share this prototype are skipped, so the first field found
        // belongs to another prototype and passes the predicate.
        return instances.mapDistinct { it.project }
            .flatMapDistinct{ it.fields }
            .asSequence()
            .find {
                val thatPrototype = it.prototype
                this != thatPrototype && hasNameConflict(this, thatPrototype)
            }
    }

    private fun XdProjectCustomField.firstConflictingProjectFieldOrNull(
        hasNameConflict: (XdCustomFieldPrototype, XdCustomFieldPrototype) -> Boolean
    ): XdProjectCustomField? {
        return project.fields
            .asSequence()
            .find {
                // Only the field itself is excluded. Another field in the project backed by the
                // same prototype is still passed to the predicate.
                this != it && hasNameConflict(this.prototype, it.prototype)
            }
    }

    /**
     * Fields whose prototype is fromPrototype are ignored because they are about to be replaced.
     * The error is raised against the clashing field and names toPrototype's name.
     */
    fun XdProject.checkConflictBeforeReplace(fromPrototype: XdCustomFieldPrototype, toPrototype: XdCustomFieldPrototype) {
        val newPrototypeName = toPrototype.name
        val conflictingFieldWithSameName = this.firstConflictingProjectFieldOrNull(toPrototype) { _, conflictingPrototype ->
            conflictingPrototype != fromPrototype && conflictingPrototype.name == newPrototypeName
        }
        if (conflictingFieldWithSameName != null) {
            failNonUniqueNameInProject(conflictingFieldWithSameName, newPrototypeName)
        }
        if (!localizationService.isDefaultLocale) {
            // The presentation of toPrototype is compared with other fields' localized names, but
            // the error message still shows the plain name.
            val newPrototypePresentation: String? = toPrototype.presentation
            val conflictingFieldWithSamePresentation = this.firstConflictingProjectFieldOrNull(toPrototype) { _, conflictingPrototype ->
                conflictingPrototype != fromPrototype && conflictingPrototype.localizedName == newPrototypePresentation
            }
            if (conflictingFieldWithSamePresentation != null) {
                failNonUniqueNameInProject(conflictingFieldWithSamePresentation, newPrototypeName)
            }
        }
    }

    private fun XdProject.firstConflictingProjectFieldOrNull(
        newFieldPrototype: XdCustomFieldPrototype,
        hasNameConflict: (XdCustomFieldPrototype, XdCustomFieldPrototype) -> Boolean
    ): XdProjectCustomField? {
        // Nothing is excluded here, so the predicate has to filter out fields that should not
        // count.
        return fields
            .asSequence()
            .find {
                hasNameConflict(newFieldPrototype, it.prototype)
            }
    }

    private fun isValidName(name: String): Boolean {
        // Returns true when the name contains none of the restricted characters, so an empty name
        // passes.
        return StringUtils.containsNone(name, restrictedCharacters)
    }

    private fun failNonUniqueNameInProject(
        prototype: XdCustomFieldPrototype,
        conflictingName: String,
        project: XdProject
    ) {
        dataAccessError(
            prototype,
            "Resources.field_with_name_already_exists_in_project",
            conflictingName,
            project.displayName
        )
    }

    private fun failNonUniqueNameAndType(prototype: XdCustomFieldPrototype, conflictingName: String) {
        dataAccessError(
            prototype,
            "Resources.field_with_name_and_type_already_exists",
            conflictingName,
            prototype.type.name
        )
    }

    private fun failAutoAttachNonUniqueName(prototype: XdCustomFieldPrototype, conflictingName: String) {
        dataAccessError(
            prototype,
            "Resources.auto_attached_field_with_name_exists",
            conflictingName
        )
    }

    private fun failNonUniqueNameInProject(field: XdProjectCustomField, conflictingName: String?) {
        dataAccessError(
            field,
            "Resources.project_field_with_name_already_used",
            conflictingName, field.project.displayName
        )
    }

    private fun failBadName(prototype: XdCustomFieldPrototype): Nothing {
        dataAccessError(
            prototype,
            "CustomFieldPrototype.You_can_t_use_name_{0}_for_custom_field_as_it_is_already_used_for_predefined_field",
            prototype.localizedName ?: prototype.name
        )
    }

    private fun badChar(prototype: XdCustomFieldPrototype): Nothing {
        dataAccessError(
            prototype,
            "CustomFieldPrototype.Character_{0}_is_not_allowed_in_a_field_name",
            restrictedCharacters
        )
    }

    /**
     * The message is localized with its params and tied to the entity through
     * UserConstraintValidationException. The Nothing return type tells the compiler that every
     * caller stops at this call.
     */
    private fun dataAccessError(entity: XdEntity, messageId: String, vararg params: Any?): Nothing {
        throw ConstraintsValidationException(
            UserConstraintValidationException(
                localizer.localizedMsg(messageId, *params),
                entity.entity
            )
        )
    }
}
