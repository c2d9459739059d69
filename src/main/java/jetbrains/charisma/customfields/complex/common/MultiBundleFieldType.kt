/*
 * Base for custom field types whose value is a set of bundle elements linked to the issue. Reads
 * follow the issue's links named by the prototype id and turn them into a query over entityType.
 * Writes, adds and removals are delegated to MultiValueTypeUtil. canSetNotEmptyValue accepts only
 * iterables. It allows an empty one when the project field may be empty or the issue is a draft.
 * Otherwise it requires every element to be among the field's bundle children.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.complex.common.type.MultiValueTypeUtil
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.main.isEmpty
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdIssue

import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.flatMapDistinct

abstract class MultiBundleFieldType<F : XdField> : BundleCustomFieldType<XdQuery<out F>, F>() {
    /**
     * Entity type used to type the linked entities that getValue reads back.
     */
    protected abstract val entityType: XdEntityType<F>

    override fun getValue(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype): XdQuery<F> =
        issue.entity.getLinks(prototype.id).asQuery(entityType)

    override fun getValues(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype): Iterable<F> =
        getValue(issue, prototype).asIterable()

    override fun doSetValue(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype, value: XdQuery<out F>?) {
        // A null value is passed on as an empty list.
        MultiValueTypeUtil.setValue(issue, prototype, value?.asIterable() ?: emptyList())
    }

    override fun doAddValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: F) {
        MultiValueTypeUtil.addValue(issue, prototype, value)
    }

    override fun doRemoveValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: F) {
        MultiValueTypeUtil.removeValue(issue, prototype, value)
    }

    override fun canSetNotEmptyValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: Any): Boolean {
        val projectCustomField = prototype.getProjectCustomField(issue.project)
        // A field that is not bundle-based in this issue's project rejects any value.
        if (projectCustomField !is XdBundleProjectCustomField) return false

        return when (value) {
            is Iterable<*> -> when {
                // Example: an empty list on a non-draft issue passes only if canBeEmpty is true. A
                // list of three elements fails as soon as one of them is not among the bundle's
                // children.
                value.isEmpty() -> projectCustomField.canBeEmpty || issue.isDraft
                else -> value.all { projectCustomField.bundle.children.contains(it as? Entity) }
            }
            else -> false
        }
    }

    override fun doSetValues(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype, values: Iterable<F>) {
        MultiValueTypeUtil.setValue(issue, prototype, values)
    }

    override fun isMultiValue(): Boolean = true

    @Suppress("UNCHECKED_CAST")
    override fun selectValues(
        issues: XdQuery<XdIssue>,
        prototype: XdAbstractCustomFieldPrototype
    ): XdQuery<XdField> {
        // Collects the distinct field values linked under prototype.id across all the given
        // issues; the cast lets the XdField companion serve as the entity type.
        return issues.flatMapDistinct(prototype.id, XdField.Companion as XdEntityType<XdField>)
    }
}
