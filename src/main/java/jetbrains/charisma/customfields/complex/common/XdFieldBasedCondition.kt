/*
 * Makes a custom field (the condition's parent) visible in an issue only when another bundle
 * field, held in field, has one of the chosen values, or is empty while showForNullValue is set.
 * beforeFlush stops conditions from chaining. isVisibleInIssue judges the current state. The two
 * becomes methods compare the values added and removed in the pending change to detect a switch in
 * visibility. filterInvisible expresses the same test as a query over many issues, and
 * shouldResetConditionApplied tells which edits to the condition need re-evaluation.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.persistence.XdCustomFieldCondition
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.main.isEmpty
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.LinkEqual
import jetbrains.youtrack.core.l10n.getLocalizer
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.charisma.customfields.complex.state.singleStateFieldType
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query
import kotlinx.dnq.util.getAddedLinks
import kotlinx.dnq.util.getRemovedLinks
import kotlinx.dnq.util.hasChanges

class XdFieldBasedCondition(entity: Entity) : XdCustomFieldCondition(entity) {

    companion object : XdNaturalEntityType<XdFieldBasedCondition>("FieldBasedCondition", LegacyStoreContainer)

    /**
     * Controlling field; deleting it deletes this condition, while deleting a listed value only
     * drops it from values.
     */
    var field by xdLink1(XdBundleProjectCustomField, onTargetDelete = OnDeletePolicy.CASCADE)
    var showForNullValue : Boolean by xdBooleanProp()
    val values by xdLink0_N(XdField, onTargetDelete = OnDeletePolicy.CLEAR)

    override fun beforeFlush() {
        super.beforeFlush()

        /**
         * A controlling field that is itself conditional would chain conditions, so it is
         * rejected.
         */
        if (field.condition != null) {
            throw ConstraintsValidationException(
                UserConstraintValidationException(
                    getLocalizer().localizedMsg("FieldBasedCondition.Field_{0}_depends_on_another_field", field.prototype.name)
                )
            )
        }

        /**
         * Also rejected when some condition already uses this condition's parent as its
         * controlling field.
         */
        XdFieldBasedCondition.query(XdFieldBasedCondition::field eq parent).firstOrNull()
            ?.let {
                throw ConstraintsValidationException(
                    UserConstraintValidationException(
                        getLocalizer().localizedMsg("FieldBasedCondition.Field_{0}_already_depends_on_this_field", it.parent.prototype.name)
                    )
                )
            }
    }

    override fun isVisibleInIssue(issue: XdIssue): Boolean {

        val fieldValues = field.prototype.getValues(issue)

        // An empty controlling field is decided by showForNullValue alone; otherwise one matching
        // value is enough, and values that are not XdField never match.
        return if (fieldValues.isEmpty) {
            showForNullValue
        } else {
            fieldValues.any { it is XdField && it in values }
        }
    }

    override fun becomesVisibleInIssue(issue: XdIssue): Boolean {
        val linkName = field.prototype.id
        val addedLinks = issue.getAddedLinks(linkName)
        val removedLinks = issue.getRemovedLinks(linkName)
        // Current links minus those added in this change are the values that stay; e.g. B replaced
        // by A gives current [A] and added [A], so nothing stays.
        var issueValues = issue.entity.getLinks(linkName).toList() - addedLinks

        // a value that stays unchanged already decides the visibility
        if (issueValues.any { it in values }) {
            return false
        }

        // With both additions and removals, e.g. B replaced by A with values {A}: no removed value
        // matched and A does, so true; showForNullValue plays no part there.
        return when {
            removedLinks.isEmpty() && addedLinks.isEmpty() -> false
            // Only additions: an empty issue with showForNullValue was already visible, so no
            // switch; otherwise it turns visible once an added value matches.
            removedLinks.isEmpty() -> {
                if ((issueValues.isEmpty() && showForNullValue) || addedLinks.none { it in values }) {
                    false
                } else {
                    true
                }
            }
            // Only removals: it turns visible only by becoming empty with showForNullValue after
            // holding no matching value.
            addedLinks.isEmpty() -> {
                if (issueValues.isEmpty() && showForNullValue && removedLinks.none { it in values }) {
                    true
                } else {
                    false
                }
            }
            else -> removedLinks.none { it in values } && addedLinks.any { it in values }
        }
    }

    override fun becomesInvisibleInIssue(issue: XdIssue): Boolean {
        val linkName = field.prototype.id
        val removedLinks = issue.getRemovedLinks(linkName)
        val addedLinks = issue.getAddedLinks(linkName)
        var issueValues = issue.entity.getLinks(linkName).toList() - addedLinks

        // a value that stays unchanged already decides the visibility
        if (issueValues.any { it in values }) {
            return false
        }

        // With both, e.g. A replaced by B with values {A}: a matching value left and none came in,
        // so true.
        return when {
            removedLinks.isEmpty() && addedLinks.isEmpty() -> {
                false
            }
            // Only additions: an issue that was empty and visible through showForNullValue turns
            // invisible when none of the added values match.
            removedLinks.isEmpty() -> {
                if ((issueValues.isEmpty() && showForNullValue) && addedLinks.none { it in values }) {
                    true
                } else {
                    false
                }
            }
            // Only removals: losing a matching value hides the field unless the issue is left
            // empty with showForNullValue.
            addedLinks.isEmpty() -> {
                if ((showForNullValue && issueValues.isEmpty()) || removedLinks.none { it in values }) {
                    false
                } else {
                    true
                }
            }
            else -> {
                removedLinks.any { it in values } && addedLinks.none { it in values }
            }
        }
    }

    override fun assertIsVisibleInIssue(issue: XdIssue) {
        if (!isVisibleInIssue(issue)) {
            // The message names the parent and the controlling field, and lists the controlling
            // field's current values.
            throw ConstraintsValidationException(
                UserConstraintValidationException(
                    Localization.conditionalFieldNotVisible(parent.prototype.name, field.prototype.name, field.getValuesString(issue).joinToString()), issue.entity
                )
            )
        }
    }

    override fun filterInvisible(issues: XdQuery<XdIssue>): XdQuery<XdIssue> {
        val prototype = field.prototype
        val type = prototype.type as SingleBundleFieldType

        // With showForNullValue, empty issues are visible, so only issues having some value for
        // field are kept; e.g. values {A, B} then leaves issues whose value is neither A nor B.
        var result = if(showForNullValue) {
            issues.intersect(field.issuesWithValues)
        } else {
            issues
        }

        // Each allowed value removes the issues linked to it, leaving those where the condition
        // fails.
        for (value in values.asIterable()) {
            result = result.exclude(issues.query(LinkEqual(prototype.id, value.entity)))
        }

        return result
    }

    override fun shouldResetConditionApplied(): Boolean {
        // For a single-state parent, any edit of field, showForNullValue or values counts. For
        // other types, only edits that can hide the field count: a new field, showForNullValue
        // turned off, or a removed value. Added values or showing for empty only widen visibility.
        return if (parent.prototype.typeName == singleStateFieldType.typeName) {
            this.hasChanges(XdFieldBasedCondition::field) || this.hasChanges(XdFieldBasedCondition::showForNullValue) || this.hasChanges(XdFieldBasedCondition::values)
        } else {
            this.hasChanges(XdFieldBasedCondition::field) || (this.hasChanges(XdFieldBasedCondition::showForNullValue) && !showForNullValue) || this.getRemovedLinks(XdFieldBasedCondition::values).isNotEmpty
        }
    }
}
