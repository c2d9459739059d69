/*
 * Stands for an item that needs no database work: execute does nothing, and the report echoes the
 * given ItemJSON with the warning attached.
 */
package jetbrains.jetpass.importing.rest

import jetbrains.jetpass.api.IdItem
import jetbrains.jetpass.dao.dnq.api.JetPassMutableDAO
import jetbrains.jetpass.importing.dto.json.ItemJSON
import jetbrains.jetpass.importing.dto.json.MessageJSON
import jetbrains.jetpass.userManagement.persistence.dnq.XdUUIDObject

class ImportNopeCommand<I: IdItem, in XD: XdUUIDObject>(
    private val `item`: ItemJSON,
    warning: MessageJSON?
): ImportCommand<I, XD>(warning) {

    override fun execute(dao: JetPassMutableDAO<I, XD>) {
    }

    /**
     * Mutates and returns the same ItemJSON instance rather than a fresh one.
     */
    override val itemJSON
        get() = this@ImportNopeCommand.item.apply { message = this@ImportNopeCommand.message }
}
