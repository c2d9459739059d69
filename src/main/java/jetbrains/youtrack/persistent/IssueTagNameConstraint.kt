/*
 * Validates an issue tag's name, but only when the tag is new or its name has changed, and not at
 * all while translation is in progress. check returns null when the name is acceptable and
 * otherwise a SimplePropertyValidationException carrying a localized message. A name clashes if
 * the owner already has another tag with it or, for tags that are not the star tag, if any other
 * tag with that name is readable by the owner.
 */
package jetbrains.youtrack.persistent

import com.jetbrains.teamsys.dnq.database.PropertyConstraint
import jetbrains.charisma.persistent.issueFolders.starService
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.exceptions.SimplePropertyValidationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.metadata.PropertyMetaData
import jetbrains.youtrack.api.l10n.localizationService
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.security.Operation
import kotlinx.dnq.toXd
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.hasChanges

open class IssueTagNameConstraint : PropertyConstraint<String>() {

    override fun getExceptionMessage(propertyName: String, propertyValue: String?): String {
        TODO("not implemented")
    }

    override fun isValid(value: String?): Boolean {
        TODO("not implemented")
    }

    override fun check(entity: TransientEntity, propertyMetaData: PropertyMetaData, value: String?): SimplePropertyValidationException? {
        // The generic entity is converted to its XdIssueTag form, so the checks below can use the
        // typed properties.
        val tag = (entity as Entity).toXd<XdIssueTag>()
        val description = propertyMetaData.name
        // only new tags and tags with a changed name are validated
        if (!tag.isNew && !tag.hasChanges(XdIssueTag::name)) {
            return null
        }

        // duplicate tag names are allowed while translation is in progress
        if (localizationService.isTranslationInProgress) {
            return null
        }

        // Every tag of the owner is compared except the tag itself. For example, an owner with
        // tags "bug" and "ui" who renames "ui" to "bug" fails here.
        if (tag.owner.tags.toList().any { it.name == value && it != tag }) {
            val str = localizer.localizedMsg("IssueTag.User_already_has_tag_with_name", value)
            return SimplePropertyValidationException(str, str, entity, description)
        }

        val owner = tag.owner
        if (!starService.isStar(tag)) {
            // This search covers all tags named value, not only the owner's, and counts only those
            // the owner can read.
            val sameName = XdIssueTag.query(XdIssueTag::name eq value)
                    .asSequence().any { it.isAccessible(Operation.READ, owner) && it != tag }
            if (sameName) {
                val str = localizer.localizedMsg("IssueTag.Tag_with_the_same_name_already_exists", value)
                return SimplePropertyValidationException(str, str, entity, description)
            }
        }

        return null
    }

}
