/*
 * Base for a deferred import step: it is built first, later run by execute against a DAO, then
 * read back through itemJSON.
 */
package jetbrains.jetpass.importing.rest

import jetbrains.jetpass.api.IdItem
import jetbrains.jetpass.dao.dnq.api.JetPassMutableDAO
import jetbrains.jetpass.importing.dto.json.ItemJSON
import jetbrains.jetpass.importing.dto.json.MessageJSON
import jetbrains.jetpass.userManagement.persistence.dnq.XdUUIDObject

abstract class ImportCommand<I: IdItem, in XD: XdUUIDObject>(
    message: MessageJSON?
) {
    /**
     * Subclasses overwrite it with an error on failure.
     */
    var message: MessageJSON? = message
        protected set

    abstract fun execute(dao: JetPassMutableDAO<I, XD>)

    abstract val itemJSON: ItemJSON
}
