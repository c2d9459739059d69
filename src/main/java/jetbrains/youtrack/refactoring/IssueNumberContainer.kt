/*
 * Base pairing a writable number with the wrapped entity's type, captured at construction.
 */
package jetbrains.youtrack.refactoring

import kotlinx.dnq.XdEntity

internal abstract class IssueNumberContainer(entity: XdEntity) {
    abstract var number: Long
    val entityType: String = entity.entity.type
}
