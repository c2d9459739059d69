/*
 * Creates one entity from an item when executed and reports the new UUID, or reports an error
 * message in place of the warning if the DAO raises a DataAccessException.
 */
package jetbrains.jetpass.importing.rest

import jetbrains.jetpass.api.IdItem
import jetbrains.jetpass.dao.api.DataAccessException
import jetbrains.jetpass.dao.dnq.api.JetPassMutableDAO
import jetbrains.jetpass.importing.dto.json.ItemJSON
import jetbrains.jetpass.importing.dto.json.MessageJSON
import jetbrains.jetpass.userManagement.persistence.dnq.XdUUIDObject

class ImportCreateCommand<I: IdItem, in XD: XdUUIDObject>(
    private val `item`: I,
    warning: MessageJSON? = null
): ImportCommand<I, XD>(warning) {

    /**
     * Stays null until execute succeeds, so a failed create reports a null id.
     */
    private var xd: XD? = null

    override fun execute(dao: JetPassMutableDAO<I, XD>) {
        try {
            dao.assertCreatable(item)
            val xd = dao.createEntity(item)
            dao.updateEntity(xd, item)
            this.xd = xd
        } catch (e: DataAccessException) {
            // Replaces any warning given at construction; the error text is the exception's
            // message.
            this.message = ItemImporter.error(e.message)
        }
    }

    override val itemJSON
        get() = ItemJSON().apply {
            id = xd?.uuid
            message = this@ImportCreateCommand.message
        }
}
