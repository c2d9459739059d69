/*
 * Reads tab-separated lines from teamsysdata/sq.tsv under the user's home directory and overwrites
 * the name and query of each saved query found by id in the current thread's session. Lines
 * lacking a name or a query are skipped. A saved query removed from the database is logged and
 * skipped. Runs only when its system property is true, and turns an IOException into a
 * RuntimeException.
 */
package jetbrains.youtrack.refactoring.old

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.refactoring.XdRefactoring
import kotlinx.dnq.toXd
import mu.KLogging

class RefactoringRestoreAllSearchesFromFile : XdRefactoring() {
    override fun shouldApply(): Boolean {
        return java.lang.Boolean.getBoolean("jetbrains.youtrack.refactoring.restoreAllSearchesFromFile")
    }

    override fun apply() {
        try {
            val reader = BufferedReader(InputStreamReader(FileInputStream(System.getProperty("user.home") + File.separator + "teamsysdata" + File.separator + "sq.tsv"), "UTF-8"))
            val session = transientEntityStore.threadSession
            // use closes the reader once every line has been processed, or when a line fails.
            reader.use { r -> r.lines().forEach {
                restoreSearch(session, it)
            } }
        } catch (ioe: IOException) {
            throw RuntimeException(ioe)
        }
    }

    override val name: String get() {
        return "jetbrains.charisma.refactoring.RefactoringRestoreAllSearchesFromFile"
    }

    companion object: KLogging() {
        // Each line holds: saved query id, name, query text, separated by tabs
        private fun restoreSearch(session: TransientStoreSession?, line: String) {
            // Trailing empty fields are dropped, so "5-1\tMine\t" yields two fields, and query
            // falls back to "" through getOrElse.
            val v = line.split("\t".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val name = v.getOrElse(1) { "" }
            val query = v.getOrElse(2) { "" }
            // Skipping blank values keeps a short line from erasing an existing name or query.
            if (name.length > 0 && query.length > 0) {
                val savedQueryId = session!!.toEntityId(v[0])
                try {
                    val entity = session.getEntity(savedQueryId)
                    val savedQuery = entity.toXd<XdSavedQuery>()
                    savedQuery.name = name
                    savedQuery.query = query
                } catch (ignore: EntityRemovedInDatabaseException) {
                    logger.warn { "SavedQuery $savedQueryId was removed" }
                }

            }
        }
    }
}
