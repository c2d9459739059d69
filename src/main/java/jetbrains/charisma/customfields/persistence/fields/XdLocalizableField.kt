/*
 * Base entity for field values that adds an optional localized name alongside the inherited name.
 * Display text prefers the localized name and falls back to the name. Before a flush, a changed
 * localized name is trimmed, checked by Constraints, and rejected if another value in the same
 * bundle already uses it as a name or localized name. A changed name is rejected if it equals
 * another value's localized name in the same bundle. The companion registers the entity type and
 * looks up values by localized name within a bundle.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.charisma.exception.Constraints
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiJsIgnore
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdStringProp
import mu.KLoggable
import mu.KLogger

@ApiClass
@ApiDoc("Base class for fields values, that can be localized.")
@ApiJsIgnore
abstract class XdLocalizableField(entity: Entity) : XdField(entity) {
    var localizedName by xdStringProp()

    override val presentation: String get() {
        // Both null and empty fall back, so a value whose localized name is "" shows its plain
        // name.
        return localizedName.takeIf { !it.isNullOrEmpty() } ?: name
    }

    override fun beforeFlush() {
        super.beforeFlush()

        if (hasChanges(XdLocalizableField::localizedName)) {
            // Trimming runs before the checks, so " Open " is validated as "Open" and a blank-only
            // string becomes "", which skips validation entirely.
            localizedName = localizedName?.trim()

            if (!localizedName.isNullOrEmpty()) {
                val propertyName = localizer.localizedMsg("LocalizableField.Localized_Name")
                Constraints.assertNameIsOk(this, XdLocalizableField::localizedName, propertyName, "..")

                // Values without a bundle get no uniqueness check. Subtracting this lets a value's
                // localized name equal its own name.
                bundle?.let { bundle ->
                    val duplicationName = (XdLocalizableField.query(
                        (XdLocalizableField::bundle eq bundle) and (
                                (XdLocalizableField::name eq localizedName)
                                        or (XdLocalizableField::localizedName eq localizedName)
                                )
                    ).asSequence() - this).toList()
                    if (duplicationName.isNotEmpty()) {
                        logger.warn("Found duplication in names for LocalizableField $entityId value: $name localized: $localizedName")
                        // Throwing here aborts the flush, so the duplicated localized name is not
                        // stored.
                        throw ConstraintsValidationException(
                            UserConstraintValidationException(
                                localizer.localizedMsg("LocalizableField.Localized_name_should_be_empty_or_unique"),
                                entity
                            )
                        )
                    }
                }
            }
        }
        // The name must not match the localized name of another value in the same bundle
        if (hasChanges(XdLocalizableField::name)) {
            // This runs even when the localized-name block above already passed, since both
            // properties can change in one flush.
            bundle?.let {
                val duplication = (XdLocalizableField.query(
                    (XdLocalizableField::bundle eq bundle) and (XdLocalizableField::localizedName eq name)
                ).asSequence() - this).toList()
                if (duplication.isNotEmpty()) {
                    logger.error("Found duplication in names for LocalizableField $entityId value: $name localized: $localizedName")
                    throw ConstraintsValidationException(
                        UserConstraintValidationException(
                            localizer.localizedMsg("LocalizableField.Name_of_one_field_value_cannot_be_equal_to_localizedName_of_another_field_value_in_the_same_bundle"),
                            entity
                        )
                    )
                }
            }
        }
    }

    /**
     * Returns true only while no localized name is set, whether it is null or empty.
     */
    fun canBeLocalized() = localizedName.isNullOrEmpty()

    override fun copyProperties(from: XdField) {
        super.copyProperties(from)
        // A source that is not localizable copies only the base properties and leaves this value's
        // localized name unchanged.
        if (from !is XdLocalizableField) return
        localizedName = from.localizedName
    }

    companion object : XdNaturalEntityType<XdLocalizableField>("LocalizableField", LegacyStoreContainer), KLoggable {
        override val logger: KLogger = logger()

        /**
         * Matches the stored text exactly and returns null when no value in the bundle has that
         * localized name.
         */
        fun findByLocalizedName(bundle: XdFieldBundle<*>, name: String): XdLocalizableField? {
            return XdLocalizableField.query(
                (XdLocalizableField::bundle eq bundle) and (
                        XdLocalizableField::localizedName eq name
                        )
            ).firstOrNull()
        }
    }
}
