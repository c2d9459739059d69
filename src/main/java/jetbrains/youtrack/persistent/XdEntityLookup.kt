package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdModel
import kotlinx.dnq.util.findById

/**
 * The entity of this type with the id as [XdEntity.xdId] writes it; null for a malformed id, an
 * entity that is gone, or one of another type.
 */
fun <T : XdEntity> XdEntityType<T>.tryFindById(id: String?): T? {
    if (id.isNullOrEmpty()) return null
    val found = try {
        findById(id)
    } catch (e: IllegalArgumentException) {
        return null
    } catch (e: EntityRemovedInDatabaseException) {
        return null
    }
    if (found.isRemoved) return null
    val wrapped = XdModel.wrap(found.entity, null)
    return if (enclosingEntityClass.isInstance(wrapped)) found else null
}
