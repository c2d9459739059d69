/*
 * Applies one item to an existing entity when executed and reports that entity's UUID, or reports
 * an error message in place of the warning if the DAO raises a DataAccessException.
 */
package jetbrains.jetpass.importing.rest

import jetbrains.jetpass.api.IdItem
import jetbrains.jetpass.dao.api.DataAccessException
import jetbrains.jetpass.dao.dnq.api.JetPassMutableDAO
import jetbrains.jetpass.dao.dnq.api.assertUpdatable
import jetbrains.jetpass.importing.dto.json.ItemJSON
import jetbrains.jetpass.importing.dto.json.MessageJSON
import jetbrains.jetpass.userManagement.persistence.dnq.XdUUIDObject

class ImportUpdateCommand<I: IdItem, in XD: XdUUIDObject>(
    private val `item`: I,
    warning: MessageJSON?
) : ImportCommand<I, XD>(warning) {

    /**
     * Set only after resolve and updateEntity both return, so a failed update reports a null id.
     */
    private var xd: XD? = null

    override fun execute(dao: JetPassMutableDAO<I, XD>) {
        try {
            dao.assertUpdatable(item)
            // Resolve runs only once assertUpdatable has returned without throwing.
            val xd = dao.resolve(item)
            dao.updateEntity(xd, item)
            this.xd = xd
        } catch (e: DataAccessException) {
            this.message = ItemImporter.error(e.message)
        }
    }

    override val itemJSON
        get() = ItemJSON().apply {
            id = xd?.uuid
            message = this@ImportUpdateCommand.message
        }
}
