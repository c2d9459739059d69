/*
 * Contract for entities placed by a mutable integer ordinal, as required by
 * OrdinalBasedEntityInDatabaseOrder.
 */
package jetbrains.charisma.persistent.sortOrder

interface OrdinalBasedEntity {
    
    var ordinal: Int
}
