/*
 * Base for bundle field types that hold at most one element per issue, stored as a single link on
 * the issue named by the prototype id. Reads follow that link, and the list forms wrap the result
 * in a list of zero or one items. Writes of several values keep only the first one. Adding and
 * removing go through SingleValueTypeUtil.
 */
package jetbrains.charisma.customfields.complex.common

import com.jetbrains.teamsys.dnq.association.UndirectedAssociationSemantics
import jetbrains.charisma.customfields.complex.common.type.SingleValueTypeUtil
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.gaprest.db.util.toXdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.toXd

abstract class SingleBundleFieldType<F : XdField>
    : BundleCustomFieldType<F, F>() {

    /**
     * Values across issues are gathered by following the prototype-id link from each issue, with
     * duplicates dropped.
     */
    override fun selectValues(issues: XdQuery<XdIssue>, prototype: XdAbstractCustomFieldPrototype): XdQuery<XdField> = issues
            .flatMapDistinct(prototype.id, XdField)

    override fun getValues(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype): Iterable<F> =
            listOfNotNull(getValue(issue, prototype))

    override fun getValue(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype): F? =
            issue.entity.getLink(prototype.id)?.toXd<F>()

    /**
     * Example: values [A, B] store A; an empty iterable stores null, which clears the field.
     */
    override fun doSetValues(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype, values: Iterable<F>) =
        doSetValue(issue, prototype, values.firstOrNull())

    override fun doSetValue(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype, value: F?) {
        val id = prototype.id
        // The prototype id is passed as both link names; a null value clears the issue's link.
        UndirectedAssociationSemantics.setManyToOne(value?.entity, id, id, issue.entity)
    }

    override fun isMultiValue() = false

    /**
     * Returns true only when the project's field for this prototype is a bundle field and the
     * value resolves to an element of that field's bundle; otherwise it returns false.
     */
    override fun canSetNotEmptyValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: Any): Boolean {
        val projectCustomField = prototype.getProjectCustomField(issue.project) as? XdBundleProjectCustomField
                ?: return false

        val xdField = value.toXdEntity() as? XdField ?: return false
        return xdField in projectCustomField.bundle.children
    }

    override fun doAddValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: F) {
        SingleValueTypeUtil.addValue(issue, prototype, value)
    }

    override fun doRemoveValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: F) {
        SingleValueTypeUtil.removeValue(issue, prototype, value)
    }

    @Suppress("UNCHECKED_CAST")
    override fun wrapValue(value: Any) = wrapSingleValue(value) as F
}
