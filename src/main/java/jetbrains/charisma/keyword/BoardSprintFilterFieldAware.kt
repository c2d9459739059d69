package jetbrains.charisma.keyword

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.user.XdUser
import org.springframework.stereotype.Service

/**
 * The sprint fields of agile boards. The program keeps no agile boards, so there are none: no id
 * names one, and storing a field only clears the property.
 */
@Service("boardSprintFilterFieldAware")
class BoardSprintFilterFieldAware : FilterFieldAware {
    override val typeWildCard: String get() = "sprint"

    override fun find(id: String): IField? = null

    override fun matches(field: IField): Boolean = false

    override fun wrap(field: IField): FilterField = throw IllegalArgumentException("${field.presentation} is no sprint field")

    override fun getFilterField(entity: Entity, linkName: String): IField? = null

    override fun setFilterField(entity: Entity, linkName: String, field: IField?) {
        PrimitiveAssociationSemantics.set(entity, linkName, null as Comparable<*>?)
    }

    override fun getAccessibleFilterFields(user: XdUser, types: Set<String>, includeNonFilterFields: Boolean): Iterable<IField> = emptyList()
}
