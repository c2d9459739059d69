package jetbrains.charisma.keyword

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * The contract for one kind of filter field: finding by id, claiming a field through matches,
 * wrapping it as a FilterField, storing it on an entity under a link name, and listing the fields
 * a user can access.
 */
interface FilterFieldAware {
    val typeWildCard: String

    fun find(id: String): IField?

    fun matches(field: IField): Boolean

    fun wrap(field: IField): FilterField

    fun getFilterField(entity: Entity, linkName: String): IField?

    fun setFilterField(entity: Entity, linkName: String, field: IField?)

    fun getAccessibleFilterFields(
        user: XdUser,
        types: Set<String>,
        includeNonFilterFields: Boolean
    ): Iterable<IField>
}
