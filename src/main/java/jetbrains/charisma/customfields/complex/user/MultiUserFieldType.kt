/*
 * Implements a multi-valued user custom field. Values are stored as links on the issue entity,
 * keyed by the prototype id, and are read back as an XdUser query. Set, add and remove operations
 * all go through MultiValueTypeUtil. canSetNotEmptyValue checks candidates against the project
 * field's user bundle, wrapValue turns raw inputs into a user query, and selectValues gathers the
 * users across a set of issues.
 */
package jetbrains.charisma.customfields.complex.user

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.complex.common.type.MultiValueTypeUtil
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.main.isEmpty
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.IterableDecorator
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.db.util.toXdEntity

import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.queryEntities

import org.springframework.stereotype.Component

@Component("multiUserFieldType")
class MultiUserFieldType : UserFieldType<XdQuery<XdUser>>() {

    @PostConstruct
    fun init() {
        name = "user[*]"
        localizationId = "youtrack.customfieldtype.multipleuser"
    }

    override fun createInstaller(): CustomFieldInstaller = super.createInstaller(true)

    override fun getValue(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype): XdQuery<XdUser> {
        // The prototype id doubles as the link name, so reading the field is a link lookup wrapped
        // as an XdUser query.
        return issue.entity.getLinks(prototype.id).asQuery(XdUser)
    }

    override fun getValues(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype): Iterable<XdUser> {
        return getValue(issue, prototype).asIterable()
    }

    override fun doSetValue(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype, value: XdQuery<XdUser>?) {
        // A null value clears the field by writing an empty list.
        MultiValueTypeUtil.setValue(issue, prototype, value?.asIterable() ?: emptyList())
    }

    override fun doAddValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: XdUser) {
        MultiValueTypeUtil.addValue(issue, prototype, value)
    }

    override fun doRemoveValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: XdUser) {
        MultiValueTypeUtil.removeValue(issue, prototype, value)
    }

    override fun canSetNotEmptyValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: Any): Boolean {
        // If the issue's project has no user field for this prototype, nothing can be set.
        val field = prototype.getProjectCustomField(issue.project) as XdUserProjectCustomField? ?: return false

        // Anything that is not an Iterable falls through to the final false.
        if (value is Iterable<*>) {
            val allUsers = field.bundle.users

            // every element must be a user of the field's bundle
            val users = value.map {
                // These returns leave canSetNotEmptyValue itself, not just the map lambda. A null
                // element, a non-user element, or a user outside the bundle rejects the whole
                // value; for example, [alice, null] gives false.
                val user = it?.toXdEntity() as? XdUser ?: return false
                if (!allUsers.contains(user)) {
                    return false
                }
                user
            }

            // An empty collection is accepted only when the field allows empty values or the issue
            // is still a draft.
            if (users.isEmpty()) {
                return field.canBeEmpty || issue.isDraft
            }
            return true
        }
        
        return false
    }

    override fun doSetValues(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype, values: Iterable<XdUser>) {
        MultiValueTypeUtil.setValue(issue, prototype, values)
    }

    override fun wrapValue(value: Any): XdQuery<XdUser> {
        if (value is XdQuery<*>) {
            // A query is passed through unchanged with an unchecked cast.
            return value as XdQuery<XdUser>
        }
        value as Iterable<*>
        return when {
            value.isEmpty() -> XdUser.emptyQuery()
            // The first element decides the branch. Raw entities are queried directly. Otherwise
            // the elements are taken as XdEntity, nulls are dropped, and their entities are
            // wrapped as a query over all users.
            value.first() is Entity -> XdUser.queryEntities(value as Iterable<Entity>)
            value is Collection<*> && value.isEmpty() -> XdUser.emptyQuery()
            else -> XdUser.all().query(IterableDecorator(value.filterNotNull().map { (it as XdEntity).entity }))
        }
    }

    override fun selectValues(issues: XdQuery<XdIssue>, prototype: XdAbstractCustomFieldPrototype): XdQuery<XdUser> {
        // Follows the prototype-id link from every issue, so a user set on several issues appears
        // once.
        return issues.flatMapDistinct(prototype.id, XdUser)
    }

    override fun isMultiValue(): Boolean = true
}
