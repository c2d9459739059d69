/*
 * Handles a project custom field whose values are users. Those users come from a linked users
 * bundle, and the field keeps a set of default users. Before a flush, it checks that every default
 * user belongs to the current bundle. Switching bundles goes through canMoveToBundle and then
 * moveToBundle, which keeps only the defaults the new bundle also holds. Parsing values from
 * strings and cloning both rely on the same bundle.
 */
package jetbrains.charisma.customfields.persistence

import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.toList
import kotlinx.dnq.toXd
import kotlinx.dnq.util.getAddedLinks
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1

@ApiClass
@ApiDoc("Represents a custom field in a project that stores values as a user type.")
class XdUserProjectCustomField : XdProjectCustomField {

    companion object : XdNaturalEntityType<XdUserProjectCustomField>("UserProjectCustomField", LegacyStoreContainer) {
        /**
         * Runs the shared init(prototype, project) inside entity creation. The caller's optional
         * init runs only after that, so it can override anything the shared init set.
         */
        fun new(prototype: XdCustomFieldPrototype,
                project: XdProject,
                init: (XdUserProjectCustomField.() -> Unit)? = null): XdUserProjectCustomField {
            return XdUserProjectCustomField.new {
                this.init(prototype, project)
            }.apply { init?.invoke(this) }
        }
    }

    /**
     * The bundle link is required. Deleting either end clears the link instead of cascading the
     * delete.
     */
    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    override var bundle: XdUsersBundle by xdLink1(XdUsersBundle, onTargetDelete = OnDeletePolicy.CLEAR, onDelete = OnDeletePolicy.CLEAR)

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.R), ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R)])
    @ApiDoc("The default value for the custom field.")
    val defaultUsers: XdMutableQuery<XdUser> by xdLink0_N(XdUser, onTargetDelete = OnDeletePolicy.CLEAR, onDelete = OnDeletePolicy.CLEAR)

    constructor(entity: Entity) : super(entity)

    /**
     * The check runs only when the bundle changed or default users were added; removing defaults
     * alone skips it. For example, defaults {a, b} with a bundle holding only {a} give wrongValues
     * {b}, and the flush fails with ConstraintsValidationException.
     */
    override fun beforeFlush() {
        super.beforeFlush()

        if (this.hasChanges(XdUserProjectCustomField::bundle) || this.getAddedLinks(XdUserProjectCustomField::defaultUsers).isNotEmpty) {
            val wrongValues = defaultUsers.exclude(bundle.users)
            if (wrongValues.isNotEmpty) {
                throw ConstraintsValidationException(
                        UserConstraintValidationException(
                                "Wrong default values for the field ${prototype.name}. " +
                                        "Bundle ${bundle.xdId} doesn't contain values ${wrongValues.toList().joinToString()}",
                                entity))
            }
        }
    }

    override fun clearDefaults() {
        defaultUsers.clear()
    }

    /**
     * Returns the bundle as it was before this transaction's changes, or null if there was none.
     */
    override fun getOldBundle(): XdUsersBundle? {
        return AssociationSemantics.getOldValue(entity as TransientEntity, "bundle")?.toXd()
    }

    /**
     * A field that may be empty can always move. Otherwise, at least one current default must be
     * in the new bundle. For example, defaults {a, b} with a new bundle {b, c} give true, while a
     * new bundle {c} gives false.
     */
    fun canMoveToBundle(newBundle: XdUsersBundle): Boolean {
        return if (canBeEmpty) true else newBundle.users.intersect(defaultUsers).isNotEmpty
    }

    fun moveToBundle(newBundle: XdUsersBundle) {
        bundle = newBundle;
        // The intersection is turned into a list before clearing, because it is computed from
        // defaultUsers itself.
        val newDefaultValues = defaultUsers.intersect(newBundle.users).toList()
        defaultUsers.clear()
        defaultUsers.addAll(newDefaultValues)
    }

    override fun getDefaultValues(): Iterable<XdUser> {
        return defaultUsers.asIterable()
    }

    override fun isSimple(): Boolean = false;

    /**
     * The bundle lookup comes first, so an element whose text matches nullValueText resolves to
     * that user rather than to null. The nullValueText comparison ignores case.
     */
    override fun createValueFromString(value: String): Any? {
        val user = bundle.findElement(value)
        if (user != null) return user

        if (value.equals(nullValueText, true)) {
            return null
        }

        throw ConstraintsValidationException(UserConstraintValidationException("Can't create value for field $xdId from string " + value, entity))
    }

    /**
     * A null value is accepted only if the superclass accepts it; a non-null value is also
     * accepted when the bundle can resolve it.
     */
    override fun canSetValueString(value: String?): Boolean {
        return super.canSetValueString(value) || (if (value == null) null else bundle.findElement(value)) != null
    }

    /**
     * The clone shares this field's bundle. Its defaults are cleared first, dropping whatever
     * super.clone set, and are then refilled with this field's default users.
     */
    override fun clone(prototype: XdCustomFieldPrototype): XdProjectCustomField {
        val field = super.clone(prototype) as XdUserProjectCustomField
        field.bundle = bundle
        field.defaultUsers.clear()
        field.defaultUsers.addAll(defaultUsers)
        return field
    }

}
