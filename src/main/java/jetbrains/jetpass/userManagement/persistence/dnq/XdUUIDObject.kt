package jetbrains.jetpass.userManagement.persistence.dnq

import java.util.UUID
import jetbrains.exodus.entitystore.Entity
import jetbrains.jetpass.api.IdItem
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.xdRequiredStringProp

/**
 * An item of the sign-in server: its id is a uuid, given when it is made.
 */
abstract class XdUUIDObject(entity: Entity) : XdEntity(entity), IdItem {
    var uuid by xdRequiredStringProp(unique = true)

    override val id: String get() = uuid

    override fun constructor() {
        uuid = UUID.randomUUID().toString()
    }

    companion object : XdNaturalEntityType<XdUUIDObject>()
}

/**
 * The type of items known by their uuid.
 */
abstract class XdUUIDObjectEntityType<T : XdUUIDObject>(entityType: String? = null) : XdNaturalEntityType<T>(entityType) {
    fun resolve(uuid: String?): T? = uuid?.let { all().firstOrNull(XdUUIDObject::uuid eq it) }
}

/**
 * The id of the stored entity, as the store writes it.
 */
val XdEntity.persistentID: String get() = xdId
