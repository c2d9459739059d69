/*
 * Provides a Spring component for a custom field type that holds several user groups per issue.
 * Values are stored as links on the issue entity, and the link name is the prototype's id. Reads
 * wrap those links as an XdUserGroup query, and writes are passed to MultiValueTypeUtil. wrapValue
 * turns incoming queries or iterables into such a query, and canSetNotEmptyValue checks a
 * candidate iterable before it is set.
 */
package jetbrains.charisma.customfields.complex.group

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.complex.common.type.MultiValueTypeUtil
import jetbrains.charisma.customfields.complex.group.parser.ParserMultiGroupField
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.main.isEmpty
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.IterableDecorator
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.gaprest.db.util.toXdEntity

import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.queryEntities

import org.springframework.stereotype.Component

@Component("multiGroupFieldType")
class MultiGroupFieldType : GroupFieldType<XdQuery<XdUserGroup>>() {

    /**
     * Spring calls this after constructing the bean, so name and localizationId are filled in here
     * rather than in a constructor.
     */
    @PostConstruct
    fun init() {
        name = "group[*]"
        localizationId = "youtrack.customfieldtype.multiplegroup"
    }

    /**
     * The anonymous installer builds a ParserMultiGroupField from each prototype it receives.
     */
    override fun createInstaller(): CustomFieldInstaller = object : CustomFieldKeyWordInstaller<ParserMultiGroupField>(this@MultiGroupFieldType) {
        override fun toField(entity: XdCustomFieldPrototype): ParserMultiGroupField = ParserMultiGroupField(entity)
    }

    /**
     * Each entity linked under the prototype id counts as one group value, so an issue with no
     * such links yields an empty query.
     */
    override fun getValue(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype): XdQuery<XdUserGroup> {
        return issue.entity.getLinks(prototype.id).asQuery(XdUserGroup)
    }

    override fun getValues(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype): Iterable<XdUserGroup> {
        return getValue(issue, prototype).asIterable()
    }

    /**
     * A null value is passed on as an empty list, so MultiValueTypeUtil.setValue never receives
     * null.
     */
    override fun doSetValue(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype, value: XdQuery<XdUserGroup>?) {
        MultiValueTypeUtil.setValue(issue, prototype, value?.asIterable() ?: listOf())
    }

    override fun doAddValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: XdUserGroup) {
        MultiValueTypeUtil.addValue(issue, prototype, value as XdEntity)
    }

    override fun doRemoveValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: XdUserGroup) {
        MultiValueTypeUtil.removeValue(issue, prototype, value as XdEntity)
    }

    override fun doSetValues(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype, values: Iterable<XdUserGroup>) {
        MultiValueTypeUtil.setValue(issue, prototype, values)
    }

    /**
     * Returns false when the field is not attached to the issue's project or the value is not an
     * Iterable. An empty iterable is accepted only if the project field allows empty values or the
     * issue is a draft. Otherwise every element, after toXdEntity, must be an XdUserGroup, so a
     * single null element makes the result false.
     */
    override fun canSetNotEmptyValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: Any): Boolean {
        val pcf = prototype.getProjectCustomField(issue.project) ?: return false
        if (value is Iterable<*>) {
            if (value.firstOrNull() == null) {
                return pcf.canBeEmpty || issue.isDraft
            }

            return value.all { (it?.toXdEntity()) is XdUserGroup }
        }

        return false
    }

    override fun isMultiValue(): Boolean {
        return true
    }

    /**
     * A query is returned by an unchecked cast without copying, and any other value must be an
     * Iterable or the cast throws. Example: an empty list yields emptyQuery. If the first element
     * is a raw Entity, the whole iterable is queried as entities. Otherwise nulls are dropped, and
     * each element is cast to XdEntity and unwrapped.
     */
    override fun wrapValue(value: Any): XdQuery<XdUserGroup> {
        if (value is XdQuery<*>) {
            @Suppress("UNCHECKED_CAST")
            return value as XdQuery<XdUserGroup>
        }
        return (value as Iterable<*>).let {
            if (it.isEmpty()) {
                emptyQuery(XdUserGroup)
            } else if (it.first() is Entity) {
                queryEntities(XdUserGroup, it as Iterable<Entity>)
            } else if (it is Collection && it.isEmpty()) {
                emptyQuery(XdUserGroup)
            } else {
                XdUserGroup.all().query(IterableDecorator(it.filterNotNull().map { (it as XdEntity).entity }))
            }
        }
    }

    /**
     * Collects the groups linked through the prototype's id across all given issues, with
     * duplicates removed, as a raw entity iterable.
     */
    override fun selectValues(issues: Iterable<Entity>, prototype: Entity): Iterable<Entity> {
        return queryEntities(XdIssue, issues).flatMapDistinct((prototype.toXd() as XdCustomFieldPrototype).id, XdUserGroup).entityIterable
    }
}
