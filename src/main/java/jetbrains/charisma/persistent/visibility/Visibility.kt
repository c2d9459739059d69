/*
 * Base persistent visibility entity exposed through REST, whose backing entity comes from
 * entityDelegate and which never refuses access.
 */
package jetbrains.charisma.persistent.visibility

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlinx.dnq.XdEntity

@RestPublic
open class Visibility : DatabaseEntity() {

    override val xdEntity: XdEntity by entityDelegate()

    override fun canAccess() = true
}
