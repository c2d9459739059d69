/*
 * Removes two profile permissions from the database by working on raw Permission entities matched
 * by their stored enum constant name. It first unlinks them from every role, then deletes the
 * entities, then marks the refactoring applied. Any exception is logged as a warning, and then the
 * refactoring is not marked applied.
 */
package jetbrains.youtrack.refactoring

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.Or
import jetbrains.exodus.query.PropertyEqual
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations
import jetbrains.youtrack.persistent.security.XdRole
import kotlinx.dnq.query.toList
import mu.KLogging

class RefactoringRemoveProfilePermissionsFromDB : XdRefactoring() {

    companion object: KLogging()

    override val name: String = "Drop obsolete `Read Not Own Profile` and `Update Not Own Profile` permissions from database"

    override fun apply() {
        try {
            val permissionsToKill: List<Entity> = QueryOperations.query("Permission", Or(PropertyEqual("__ENUM_CONST_NAME__", "UPDATE_NOT_OWN_PROFILE"),
                PropertyEqual("__ENUM_CONST_NAME__", "READ_NOT_OWN_PROFILE"))).asSequence().toList()

            // The role links are dropped before the entities are deleted, so no role's permissions
            // link is left referring to a removed permission.
            XdRole.all().toList().forEach { r ->
                permissionsToKill.forEach { p ->
                    r.entity.deleteLink("permissions", p)
                }
            }

            permissionsToKill.forEach { it.delete() }

            markApplied()
        } catch (e: Exception) {
            logger.warn("Permission persistent refactoring cannot be applied", e)
        }
    }
}
