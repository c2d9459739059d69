/*
 * Defines a Spring-managed, single-valued custom field type whose value is one user group, stored
 * as a link on the issue entity named by the prototype id. init must run before install: it sets
 * the type name and localization key, then builds the extra keyword installer for group names and
 * registers it as a listener. install registers the user-group prefix tree, loads every existing
 * group into that installer, then runs the parent install. Bulk writes collapse to doSetValue with
 * at most one group, and reads return at most one.
 */
package jetbrains.charisma.customfields.complex.group

import com.jetbrains.teamsys.dnq.association.UndirectedAssociationSemantics

import java.util.Locale

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.complex.common.type.SingleValueTypeUtil
import jetbrains.charisma.customfields.complex.group.parser.GroupFieldValue
import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.complex.group.parser.ParserSingleGroupField
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.keyword.prefixIterableFactory
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.parser.UserGroupTreeKey
import jetbrains.charisma.parser.XdEntityKeywordInstaller
import jetbrains.charisma.parser.XdSpaceSeparatedInstaller
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.charisma.service.userFields
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.TreeKeyLocation
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.gaprest.db.util.toXdEntity

import kotlinx.dnq.toXd
import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.queryEntities
import kotlinx.dnq.query.mapDistinct

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("singleGroupFieldType")
class SingleGroupFieldType @Autowired constructor(
        val userGroupTreeKey: UserGroupTreeKey
) : GroupFieldType<XdUserGroup>() {

    /**
     * Assigned only in init, so calling install before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var additionalInstaller: XdEntityKeywordInstaller<in XdUserGroup, *>

    @PostConstruct
    fun init() {
        name = "group[1]"
        localizationId = "youtrack.customfieldtype.singlegroup"

        additionalInstaller = createAdditionalInstaller()
        // Registers the installer as a listener for XdUserGroup on the transient changes
        // multiplexer (see the listen override below).
        additionalInstaller.listen()
    }

    override fun createInstaller(): CustomFieldInstaller =
            object : CustomFieldKeyWordInstaller<ParserSingleGroupField>(this@SingleGroupFieldType) {
                override fun toField(entity: XdCustomFieldPrototype) = ParserSingleGroupField(entity)
            }

    override fun install() {
        // Registers a wildcard prefix tree under userGroupTreeKey, the key the additional
        // installer is built with, before that installer receives all groups.
        prefixTrees.putTree(
                userGroupTreeKey,
                prefixIterableFactory.createWildcardPrefixCollection(prefixIterableFactory.createValidityAwareTree()),
                TreeKeyLocation.MINOR,
                TreeKeyLocation.MINOR,
                null
        )
        additionalInstaller.install(XdUserGroup.all().asIterable())

        super.install()
    }

    /**
     * Yields an empty list when no group is linked, otherwise a one-element list.
     */
    override fun getValues(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype) =
            listOfNotNull(getValue(issue, prototype))

    /**
     * The link name is the prototype id, so each field prototype has its own link on the issue.
     */
    override fun getValue(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype): XdUserGroup? =
            issue.entity.getLink(prototype.id)?.toXd()

    override fun doSetValues(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype, values: Iterable<XdUserGroup>) {
        // Only the first element is kept, so passing two groups stores the first one and an empty
        // iterable passes null.
        doSetValue(issue, prototype, values.firstOrNull() as XdUserGroup?)
    }

    override fun isMultiValue() = false

    override fun selectValues(issues: Iterable<Entity>, prototype: Entity): Iterable<Entity> {
        // Follows each issue's link named by the prototype id to its group and removes duplicates,
        // so three issues sharing one group yield that group once.
        return queryEntities(XdIssue, issues)
                .mapDistinct((prototype.toXd<XdCustomFieldPrototype>()).id, XdUserGroup)
                .entityIterable
    }

    override fun canSetNotEmptyValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: Any) =
            value.toXdEntity() is XdUserGroup

    override fun wrapValue(value: Any): XdUserGroup = wrapSingleValue(value)

    override fun doSetValue(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype, value: XdUserGroup?) {
        val id = prototype.id
        // The prototype id serves as both link names, and a null value is passed on unchanged as
        // the group.
        UndirectedAssociationSemantics.setManyToOne(value?.entity, id, id, issue.entity)
    }

    override fun doAddValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: XdUserGroup) =
            SingleValueTypeUtil.addValue(issue, prototype, value)

    override fun doRemoveValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: XdUserGroup) =
            SingleValueTypeUtil.removeValue(issue, prototype, value)

    private fun createAdditionalInstaller(): XdEntityKeywordInstaller<XdUserGroup, *> {
        return object : XdSpaceSeparatedInstaller<XdUserGroup>(userGroupTreeKey) {

            /**
             * The group name is the text offered and matched as the keyword.
             */
            override fun getOption(entity: XdUserGroup) = entity.name

            override fun createFieldValue(entity: XdUserGroup, matchingStart: Int): BaseFieldValue<XdUserGroup> {
                return GroupFieldValue(entity, matchingStart)
            }

            override fun listen() = this@SingleGroupFieldType.transientChangesMultiplexer.addListener(XdUserGroup, this)

            // a group name that is reserved as a user keyword is taboo as well
            override fun isTabooWord(key: String?): Boolean {
                // Null and empty keys go only to the parent check; otherwise the key is lowercased
                // with Locale.ROOT before the user-name check, so "Admins" is tested as "admins".
                return (key.isNullOrEmpty().not() && userFields.isUserTabooName(key!!.toLowerCase(Locale.ROOT))) || super.isTabooWord(key)
            }
        }
    }

}
