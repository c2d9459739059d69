/*
 * Spring service that plugs custom fields into filter field lookup. It resolves a field from an
 * entity id or from a to-one link, writes a field's prototype back through such a link, and lists
 * the fields a user may filter on. Each resolution path keeps only custom field prototypes and
 * maps them through the categorized field service. The type wildcard lets callers ask for every
 * custom field type at once.
 */
package jetbrains.charisma.customfields.parser

import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import com.jetbrains.teamsys.dnq.association.DirectedAssociationSemantics
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.categorizedFieldService
import jetbrains.charisma.keyword.FilterFieldAware
import jetbrains.charisma.keyword.findEntityById
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.toXd
import org.springframework.stereotype.Service

@Service("customFilterFieldAware")
class CustomFilterFieldAware : FilterFieldAware {

    override val typeWildCard: String
        get() = ALL_CUSTOM_FIELDS_TYPE

    /**
     * Ids of entities of any other type give null, so non-custom fields are never resolved by this
     * service.
     */
    override fun find(id: String) =
            findEntityById(id)
                    ?.takeIf { it.type == XdCustomFieldPrototype.entityType }
                    ?.toXd<XdCustomFieldPrototype>()
                    ?.let { categorizedFieldService.findCategorizedField(it) }

    override fun getAccessibleFilterFields(
            user: XdUser,
            types: Set<String>,
            includeNonFilterFields: Boolean
    ): Iterable<IField> {
        // null stands for no restriction on the custom field types
        return categorizedFieldService.getAccessibleFilterFields(
                user, if (types.contains(ALL_CUSTOM_FIELDS_TYPE)) null else types,
                includeNonFilterFields
        )
    }

    override fun getFilterField(entity: Entity, linkName: String) =
            AssociationSemantics.getToOne(entity, linkName)
                    ?.toXd<XdCustomFieldPrototype>()
                    ?.let { categorizedFieldService.findCategorizedField(it) }

    /**
     * A null field, or one without a custom field prototype, passes null as the link target.
     */
    override fun setFilterField(entity: Entity, linkName: String, field: IField?) {
        DirectedAssociationSemantics.setToOne(entity, linkName, field?.customFieldPrototype)
    }

    /**
     * A null prototype gives false, so only fields backed by a custom field prototype entity
     * match.
     */
    override fun matches(field: IField) = XdCustomFieldPrototype.entityType == field.customFieldPrototype?.type

    override fun wrap(field: IField) = CustomFilterField(field)

    companion object {
        // When this type is among the requested types, the other types are ignored and no
        // restriction is applied.
        private const val ALL_CUSTOM_FIELDS_TYPE = "custom"
    }
}
