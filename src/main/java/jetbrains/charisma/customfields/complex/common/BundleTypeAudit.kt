/*
 * Writes security-log lines whenever the bundle-based custom field setup changes. Each factory
 * method returns a new XdEntityListener for one entity type. Its added, updated or removed
 * callback builds a text message and passes it to the securityLogger inherited from
 * KSecurityLogging. In update callbacks, each property is tested on its own with hasChanges, so
 * one update can write several lines, or none when no watched property changed. Lists of values
 * all pass through buildValuesRepresentation, so every message shows them in the same bracketed
 * form.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.youtrack.core.KSecurityLogging
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.util.getAddedLinks
import kotlinx.dnq.util.getOldValue
import kotlinx.dnq.util.getRemovedLinks
import kotlinx.dnq.util.hasChanges

@Suppress("unused")
object BundleTypeAudit : KSecurityLogging() {

    /**
     * Joins the value names with commas and no spaces, inside brackets. Values named A and B give
     * "[A,B]", and an empty sequence gives "[]".
     */
    internal fun buildValuesRepresentation(values: Sequence<XdField>): String {
        return values.joinToString(",", "[", "]") { it.name }
    }

    fun createFieldProjectCFListener() = object : XdEntityListener<XdBundleProjectCustomField> {
        // Writes one line that ties the bundle, field and project together with the field's
        // initial default values.
        override fun addedSync(added: XdBundleProjectCustomField) {
            val s = buildString {
                append("bundle ")
                append(added.bundle.name)
                append(" set to field ")
                append(added.prototype.nameWithId)
                append(" in project ")
                append(added.project.name)
                append(" with default value(s) ")
                append(buildValuesRepresentation(added.defaultValues.asSequence()))
            }
            securityLogger.info(s)
        }

        // The two checks are independent: an update that changes both defaultValues and canBeEmpty
        // writes two lines. The field and project names come from old, while the new state is read
        // from current.
        override fun updatedSync(old: XdBundleProjectCustomField, current: XdBundleProjectCustomField) {
            if (old.hasChanges(XdBundleProjectCustomField::defaultValues)) {
                val s = buildString {
                    append("changed default values for field ")
                    append(old.prototype.nameWithId)
                    append(" in project ")
                    append(old.project.name)
                    append(". New default values: ")
                    append(buildValuesRepresentation(current.defaultValues.asSequence()))
                }
                securityLogger.info(s)
            }
            if (old.hasChanges(XdBundleProjectCustomField::canBeEmpty)) {
                val s = buildString {
                    append("field ")
                    append(old.prototype.nameWithId)
                    append(" in project ")
                    append(old.project.name)
                    // Reads the flag from current, so the message describes the state after the
                    // update.
                    if (current.canBeEmpty) append(" is now permitted to have empty values")
                    else append(" is not allowed to be empty anymore")
                }
                securityLogger.info(s)
            }
        }
    }

    fun createFieldBundleListener() = object : XdEntityListener<XdFieldBundle<*>> {
        override fun addedSync(added: XdFieldBundle<*>) {
            securityLogger.info("Bundle with name: ${added.name} created " +
                    "with fields ${buildValuesRepresentation(added.sortedElements.asSequence())}")
        }

        override fun updatedSync(old: XdFieldBundle<*>, current: XdFieldBundle<*>) {
            // Added links are resolved as XdField entities so their names can be listed. Removed
            // links are only counted and their names are not read. For example, adding one value
            // and removing two logs "Added: [X]. Removed: 2 items."
            if (old.hasChanges(XdFieldBundle<*>::children)) {
                val added = buildValuesRepresentation(old.getAddedLinks(XdFieldBundle<*>::children.name).asQuery(XdField).asSequence())
                val removedCount = old.getRemovedLinks(XdFieldBundle<*>::children.name).size
                securityLogger.info("Bundle ${old.name} " +
                        "values changed. Added: $added. Removed: $removedCount items.")
            }
            // A rename in the same update as a value change writes a second, separate line.
            if (old.hasChanges(XdFieldBundle<*>::name)) {
                securityLogger.info("Bundle name ${old.name} changed to ${current.name}")
            }
        }

        override fun removedSync(removed: XdFieldBundle<*>) {
            securityLogger.info("Bundle with name: ${removed.name} removed")
        }
    }

    fun createFieldBundleElementRenameListener(): XdEntityListener<XdField> =
        object : XdEntityListener<XdField> {
            // Logs renames of single bundle values. The bundle name is read with a safe call, so a
            // value with no bundle prints "null" in the string template.
            override fun updatedSync(old: XdField, current: XdField) {
                if (old.hasChanges(XdField::name)) {
                    securityLogger.info(
                        "Bundle ${old.bundle?.name} " +
                                "values changed. Value ${old.name} renamed to ${current.name}."
                    )
                }
            }
        }

    fun createBundleFieldDefaultsAuditListener() = object : XdEntityListener<XdBundleCustomFieldDefaults> {
        // A new defaults entity always writes three lines: bundle, default values and empty-field
        // text. Nothing is logged on add for the canHaveNullValue flag.
        override fun addedSync(added: XdBundleCustomFieldDefaults) {
            securityLogger.info(buildBundleMessage(added))
            securityLogger.info(buildDefaultsMessage(added))
            securityLogger.info(buildEmptyFieldTextMessage(added))
        }

        // Each of the four properties is checked separately, and every message is built from
        // current. Changing both the bundle and the default values therefore logs two lines
        // showing the new state.
        override fun updatedSync(old: XdBundleCustomFieldDefaults, current: XdBundleCustomFieldDefaults) {
            if (old.hasChanges(XdBundleCustomFieldDefaults::bundle)) {
                securityLogger.info(
                    buildBundleMessage(
                        current
                    )
                )
            }

            if (old.hasChanges(XdBundleCustomFieldDefaults::defaultValues)) {
                securityLogger.info(
                    buildDefaultsMessage(
                        current
                    )
                )
            }

            if (old.hasChanges(XdBundleCustomFieldDefaults::nullValueText)) {
                securityLogger.info(
                    buildEmptyFieldTextMessage(
                        current
                    )
                )
            }

            // The flag change is reported through buildNullValueTextMessage, which states whether
            // null values are now allowed.
            if (old.hasChanges(XdBundleCustomFieldDefaults::canHaveNullValue)) {
                securityLogger.info(
                    buildNullValueTextMessage(
                        current
                    )
                )
            }
        }

        override fun removedSync(removed: XdBundleCustomFieldDefaults) {
            // getOldValue reads the prototype's name as it was before any change in the same
            // transaction. The name logged is therefore the earlier one, even if the field was
            // also renamed.
            val oldName = removed.prototype.getOldValue(XdCustomFieldPrototype::name)
            securityLogger.info("defaults are being cleaned for field with name $oldName")
            securityLogger.info("defaults are cleaned")
        }

        private fun buildBundleMessage(defaults: XdBundleCustomFieldDefaults): String =
            buildString {
                append("for field ")
                append(defaults.prototype.name)
                append(" Default bundle is set to ")
                // When no default bundle is set, the literal "<empty>" is written in its place.
                append(defaults.bundle?.name ?: "<empty>")
                append(".")
            }

        private fun buildDefaultsMessage(defaults: XdBundleCustomFieldDefaults): String =
            buildString {
                append("for field ")
                append(defaults.prototype.name)
                append(" default values are set to ")
                append(buildValuesRepresentation(defaults.defaultValues.asSequence()))
                append(".")
            }

        private fun buildEmptyFieldTextMessage(defaults: XdBundleCustomFieldDefaults): String =
            buildString {
                append("for field ")
                append(defaults.prototype.name)
                append(" default empty field text is set to ")
                // nullValueText is appended as it is, so if it is null the message shows "null".
                append(defaults.nullValueText)
                append(".")
            }

        private fun buildNullValueTextMessage(defaults: XdBundleCustomFieldDefaults): String =
            buildString {
                append("for field ")
                append(defaults.prototype.name)
                append(" null values are ")
                append(if (defaults.canHaveNullValue) "now allowed" else "not allowed anymore")
                append(".")
            }

    }
}
