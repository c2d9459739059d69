@file:JvmName("FilteringUtilKt")

package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.exodus.query.LinksEqualDecorator
import jetbrains.exodus.query.NodeBase
import kotlinx.dnq.query.eq

// Matches entities whose link named after the field id points to a field with this value's name
val XdFieldValue.issueFilteringNode: NodeBase
    get() {
        // The field id serves as the link name, so each custom field is matched through its own
        // link.
        val id = customField.id
        val value = name
        return LinksEqualDecorator(
                id,
                XdField::name eq value,
                XdField.entityType)
    }
