/*
 * Declares how a filter field is found on and stored into an entity, given optional property and
 * link names.
 */
package jetbrains.charisma.parser.filter

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField

interface FilterFieldSupport {
    fun find(entity: Entity, predefinedPropertyName: String?, prototypeLinksName: String?, boardLinkName: String?): IField?

    fun setField(entity: Entity, field: IField?, predefinedPropertyName: String?, prototypeLinksName: String?, boardLinkName: String?)
}
