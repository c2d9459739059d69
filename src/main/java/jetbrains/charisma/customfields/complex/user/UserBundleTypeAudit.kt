/*
 * Writes security-log entries when the configuration of user-typed custom fields changes:
 * per-project user fields, user bundles and field-level user defaults. The object offers three
 * factories. Each returns an anonymous XdEntityListener whose added, updated and removed callbacks
 * build a text message and pass it to the inherited securityLogger. The update callbacks check
 * each watched property on old with hasChanges and log only the properties that changed, read from
 * current. All user and group collections are turned into text by one shared generic helper.
 */
package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.youtrack.core.KSecurityLogging
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.XdEntity
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.util.getOldValue
import kotlinx.dnq.util.hasChanges

object UserBundleTypeAudit : KSecurityLogging() {

    /**
     * Users are listed by login; groups (next line) by name.
     */
    private fun buildUsersRepresentation(values: Sequence<XdUser>) = buildEntitiesRepresentation(values) { it.login }
    private fun buildGroupsRepresentation(values: Sequence<XdUserGroup>) = buildEntitiesRepresentation(values) { it.name }

    /**
     * Joins the names into a bracketed, comma-separated list with no spaces. For example, logins
     * u1 and u2 give "[u1,u2]", and an empty sequence gives "[]".
     */
    private fun <T : XdEntity> buildEntitiesRepresentation(values: Sequence<T>, getName: (T) -> CharSequence) =
            values.joinToString(separator = ",", prefix = "[", postfix = "]", transform = getName)

    /**
     * Each call returns a new listener object, so registering the result twice logs every event
     * twice.
     */
    fun createUserProjectCFListener(): XdEntityListener<XdUserProjectCustomField> {
        return object : XdEntityListener<XdUserProjectCustomField> {
            /**
             * A new project field logs one entry naming the bundle, the field (nameWithId), the
             * project and the current default users.
             */
            override fun addedSync(added: XdUserProjectCustomField) {
                securityLogger.info(StringBuilder().apply {
                    append("bundle ").append(added.bundle.name).append(" set to field ").append(added.prototype.nameWithId)
                    append(" in project ").append(added.project.name).append(" with default value(s) ").append(buildUsersRepresentation(added.defaultUsers.asSequence()))
                }.toString())
                super.addedSync(added)
            }

            override fun updatedSync(old: XdUserProjectCustomField, current: XdUserProjectCustomField) {
                // Only a change to defaultUsers is logged. Edits to other properties of the
                // project field pass through without an entry.
                if (old.hasChanges(XdUserProjectCustomField::defaultUsers)) {
                    securityLogger.info(StringBuilder().apply {
                        append("changed default values for field ").append(current.prototype.nameWithId)
                        append(" in project ").append(current.project.name).append(". New default values: ").append(buildUsersRepresentation(current.defaultUsers.asSequence()))
                    }.toString())
                }
                super.updatedSync(old, current)
            }
        }
    }

    fun createUsersBundleListener(): XdEntityListener<XdUsersBundle> {
        return object : XdEntityListener<XdUsersBundle> {
            /**
             * The creation entry lists both individual users and groups, each in bracketed form,
             * for example "[u1] and groups [g1,g2]".
             */
            override fun addedSync(added: XdUsersBundle) {
                securityLogger.info("User bundle with name: ${added.name} created with individual users " +
                        buildUsersRepresentation(added.individuals.asSequence()) +
                        " and groups " +
                        buildGroupsRepresentation(added.groups.asSequence()))
                super.addedSync(added)
            }

            override fun updatedSync(old: XdUsersBundle, current: XdUsersBundle) {
                // The three checks are independent. One update that changes individuals and name
                // therefore writes two separate entries. Every entry identifies the bundle by
                // old.name.
                if (old.hasChanges(XdUsersBundle::individuals)) {
                    securityLogger.info("Bundle ${old.name} individual users changed. New value: " +
                            buildUsersRepresentation(current.individuals.asSequence()))
                }
                if (old.hasChanges(XdUsersBundle::groups)) {
                    securityLogger.info("Bundle ${old.name} groups changed. New value: " +
                            buildGroupsRepresentation(current.groups.asSequence()))
                }
                if (old.hasChanges(XdUsersBundle::name)) {
                    // Both names appear, taken from old and current, so a rename can be traced.
                    securityLogger.info("Bundle name ${old.name} changed to ${current.name}")
                }
                super.updatedSync(old, current)
            }

            override fun removedSync(removed: XdUsersBundle) {
                // The entry records only the bundle's name, not its members.
                securityLogger.info("Bundle with name: ${removed.name} removed")
            }
        }
    }

    fun createBundleFieldDefaultsAuditListener(): XdEntityListener<XdUserCustomFieldDefaults> {
        return object : XdEntityListener<XdUserCustomFieldDefaults> {
            /**
             * Creation always writes three entries: bundle, default users and empty-field text.
             * canHaveNullValue is logged only when it changes later.
             */
            override fun addedSync(added: XdUserCustomFieldDefaults) {
                securityLogger.info(buildBundleMessage(added))
                securityLogger.info(buildDefaultsMessage(added))
                securityLogger.info(buildEmptyFieldTextMessage(added))

                super.addedSync(added)
            }

            override fun updatedSync(old: XdUserCustomFieldDefaults, current: XdUserCustomFieldDefaults) {
                // Four independent checks, one per watched property. Each changed property yields
                // its own entry, built from current.
                if (old.hasChanges(XdUserCustomFieldDefaults::bundle)) {
                    securityLogger.info(buildBundleMessage(current))
                }

                if (old.hasChanges(XdUserCustomFieldDefaults::defaultValues)) {
                    securityLogger.info(buildDefaultsMessage(current))
                }

                if (old.hasChanges(XdUserCustomFieldDefaults::nullValueText)) {
                    securityLogger.info(buildEmptyFieldTextMessage(current))
                }

                // A change to canHaveNullValue is reported through buildNullValueTextMessage,
                // which words the flag as allowed or not allowed.
                if (old.hasChanges(XdUserCustomFieldDefaults::canHaveNullValue)) {
                    securityLogger.info(buildNullValueTextMessage(current))
                }

                super.updatedSync(old, current)
            }

            override fun removedSync(removed: XdUserCustomFieldDefaults) {
                // getOldValue reads the prototype's name as it was before the pending changes. The
                // entry therefore shows the pre-change name if the field is renamed in the same
                // change set.
                val oldName = removed.prototype.getOldValue(XdCustomFieldPrototype::name)
                securityLogger.info("defaults are being cleaned for field with name $oldName")
                securityLogger.info("defaults are cleaned")
            }

            private fun buildBundleMessage(defaults: XdUserCustomFieldDefaults): String {
                return StringBuilder("for field ")
                        .append(defaults.prototype.name).append(" Default bundle is set to ")
                        .append(defaults.bundle?.name ?: "<empty>")
                        .append(".")
                        .toString()
            }

            /**
             * Default users are rendered in the same bracketed login form used by the other
             * listeners.
             */
            private fun buildDefaultsMessage(defaults: XdUserCustomFieldDefaults): String {
                return StringBuilder("for field ")
                        .append(defaults.prototype.name).append(" default values are set to ")
                        .append(buildUsersRepresentation(defaults.defaultValues.asSequence()))
                        .append(".")
                        .toString()
            }

            private fun buildEmptyFieldTextMessage(defaults: XdUserCustomFieldDefaults): String {
                return StringBuilder("for field ")
                        .append(defaults.prototype.name).append(" default empty field text is set to ")
                        .append(defaults.nullValueText)
                        .append(".")
                        .toString()
            }

            private fun buildNullValueTextMessage(defaults: XdUserCustomFieldDefaults): String {
                return StringBuilder("for field ")
                        .append(defaults.prototype.name).append(" null values are ")
                        .append(if (defaults.canHaveNullValue) "now allowed" else "not allowed anymore")
                        .append(".")
                        .toString()
            }
        }
    }

}
