/*
 * Defines the shared behaviour of custom field types whose values are users picked from a user
 * bundle. It creates the per-project field records and the field defaults, and it supplies the
 * parser fields and keyword installers used in search queries. It also orders, wraps, renders and
 * filters user values. Subclasses must implement selectValues. They can call createInstaller with
 * their own multi-value flag.
 */
package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.complex.user.parser.ParserAloneUserField
import jetbrains.charisma.customfields.complex.user.parser.ParserUserField
import jetbrains.charisma.customfields.parser.emptyCustomFieldTreeKey
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.keyword.BaseField
import jetbrains.charisma.parser.myTreeKey
import jetbrains.charisma.parser.userGroupTreeKey
import jetbrains.charisma.parser.userTreeKey
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.query.LinkEqual
import jetbrains.youtrack.api.customfields.FieldValueRenderer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.db.util.toXdEntity
import jetbrains.youtrack.parser.api.PrefixIterableKey

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query

abstract class UserFieldType<Value: Any> : CustomFieldType<Value, XdUser>() {
    override val isBundleType: Boolean get() = true

    /**
     * Holds two of the four keys in fullAccessTrees; the user and user-group tree keys are left
     * out.
     */
    val restrictedAccessTrees: Iterable<PrefixIterableKey<*>> get() {
        return listOf(emptyCustomFieldTreeKey, myTreeKey)
    }

    val fullAccessTrees: Iterable<PrefixIterableKey<*>> get() {
        return listOf<PrefixIterableKey<*>>(emptyCustomFieldTreeKey, myTreeKey, userTreeKey, userGroupTreeKey)
    }

    /**
     * Every project gets an XdUserProjectCustomField, which is the type UserFieldsImpl casts to
     * when it reads the assignee bundle.
     */
    override fun createProjectCustomField(project: XdProject, prototype: XdCustomFieldPrototype): XdProjectCustomField {
        return XdUserProjectCustomField.new(prototype, project)
    }

    // Users are ordered by login, ignoring case; a missing login sorts first
    override fun compare(val1: Any?, val2: Any?): Int {
        // A value that is not an XdUser casts to null here, so it sorts as if its login were
        // missing.
        val login1 = (val1 as? XdUser)?.login
        val login2 = (val2 as? XdUser)?.login
        if (login1 == null) {
            return if (login2 == null) 0 else -1
        }
        return if (login2 == null) {
            1
        } else login1.compareTo(login2, ignoreCase = true)
    }

    override val valueType: String
        get() = XdUser.entityType

    /**
     * Returns without doing anything if the prototype's defaults are not user defaults. If the map
     * has a "defaultBundle" entry with a non-empty name, that bundle is looked up and stored. If
     * the entry is null or empty, as in {"defaultBundle": ""}, the current bundle is kept. If the
     * map is null or has no such key, as in {}, the bundle is reset and the default values are
     * cleared.
     */
    override fun setDefaults(prototype: XdCustomFieldPrototype, defaultsMap: Map<String, String?>?) {
        val defaults = prototype.defaults as? XdUserCustomFieldDefaults ?: return

        if (defaultsMap != null && defaultsMap.containsKey("defaultBundle")) {
            val bundleName = defaultsMap["defaultBundle"]
            if (bundleName != null && !bundleName.isEmpty()) {
                // If several bundles share the name, the first one the query yields is used. If
                // none matches, a validation exception names the missing bundle.
                defaults.bundle = XdUsersBundle.query(XdUsersBundle::name eq bundleName).firstOrNull()
                        ?: throw ConstraintsValidationException(UserConstraintValidationException("Can't find enumeration with name [$bundleName]"))
            }
        } else {
            defaults.bundle = null
            defaults.defaultValues.clear()
        }
    }

    override fun createEmptyDefaults(): XdCustomFieldDefaults = XdUserCustomFieldDefaults.new()

    abstract fun selectValues(issues: XdQuery<XdIssue>, prototype: XdAbstractCustomFieldPrototype): XdQuery<XdUser>

    override fun createAloneCustomField(): BaseField {
        return ParserAloneUserField(this)
    }

    /**
     * Builds an installer that turns each field prototype into a ParserUserField carrying the
     * given multi-value flag and this field type.
     */
    protected fun createInstaller(isMultivalue: Boolean): CustomFieldKeyWordInstaller<*> {
        return object : CustomFieldKeyWordInstaller<ParserUserField>(this@UserFieldType) {
            override fun toField(entity: XdCustomFieldPrototype): ParserUserField {
                return ParserUserField(entity, isMultivalue, this@UserFieldType)
            }
        }
    }

    /**
     * An XdUser is returned as it is. Any other value goes through toXdEntity, and the cast throws
     * if that conversion does not yield an XdUser.
     */
    override fun wrapSingleValue(value: Any): XdUser {
        return (value as? XdUser) ?: value.toXdEntity() as XdUser
    }

    /**
     * The given text is what the renderer shows for a null value.
     */
    override fun getValueRenderer(nullValueText: String): FieldValueRenderer {
        return UserFieldValueRenderer(nullValueText)
    }

    /**
     * Matches issues whose link, named by the prototype's id, points to the given user's entity. A
     * null user passes a null entity to the condition.
     */
    override fun filterIssues(issues: XdQuery<XdIssue>, prototype: XdCustomFieldPrototype, value: XdUser?): XdQuery<XdIssue> {
        return issues.query(LinkEqual(prototype.id, value?.entity))
    }
}
