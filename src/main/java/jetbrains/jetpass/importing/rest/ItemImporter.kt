/*
 * Drives a batch import in two phases. First, importOne turns each JSON item into a command, using
 * a context shared across the batch from initContext. Then all commands execute against the DAO in
 * one transaction, and their itemJSON results form the report. Permission cache updates are
 * suspended around the batch, as is event firing when import audit is disabled, and both are
 * resumed in finally even on failure. The companion helpers build the error, warning and info
 * messages that commands carry.
 */
package jetbrains.jetpass.importing.rest

import jetbrains.jetpass.api.IdItem
import jetbrains.jetpass.dao.api.permissionCache.PermissionCacheUpdater
import jetbrains.jetpass.dao.dnq.api.JetPassMutableDAO
import jetbrains.jetpass.dao.dnq.api.event.EventListener
import jetbrains.jetpass.dao.dnq.api.event.JetPassEventListener
import jetbrains.jetpass.dnq.legacyTransactional
import jetbrains.jetpass.importing.dto.json.ImportReportJSON
import jetbrains.jetpass.importing.dto.json.MessageJSON
import jetbrains.jetpass.importing.dto.json.MessageType
import jetbrains.jetpass.oauth2.rest.security.SecurityContext
import jetbrains.jetpass.rest.dto.ServiceJSON
import jetbrains.jetpass.service.api.JetPassMainApp
import jetbrains.jetpass.spring.bean
import jetbrains.jetpass.userManagement.persistence.dnq.XdUUIDObject

abstract class ItemImporter<
        I: IdItem,
        J: I,
        XD: XdUUIDObject,
        D: JetPassMutableDAO<I, XD>,
        C: ItemImporter.Context>(
    val securityContext: SecurityContext,
    protected val dao: D
) {

    private val jetPass: JetPassMainApp by bean()
    private val permissionCacheUpdater: PermissionCacheUpdater by bean()
    private val eventListener: JetPassEventListener by bean()

    /**
     * A client service that performs the operation
     */
    protected val service = securityContext.clientService
    protected val serviceJson = ServiceJSON().apply { id = service.id }

    /**
     * Read once at construction, so the suspend and resume branches in importAll always take the
     * same path.
     */
    private val disableEvents: Boolean = jetPass.isImportAuditDisabled

    fun importAll(items: Iterable<J>): ImportReportJSON {
        val items = try {
            permissionCacheUpdater.suspend()
            if (disableEvents)
                EventListener.suspend()
            val context: C = initContext()
            // Every command is built before any executes, so importOne sees none of this batch's
            // writes.
            val commandList: List<ImportCommand<I, XD>> = items.map { importOne(it, context) }
            // Report entries follow input order, and a command that caught a DataAccessException
            // still yields an entry with its error message.
            legacyTransactional { tx ->
                commandList.forEach { it.execute(dao) }
                tx.flush()
                commandList.map { it.itemJSON }
            }
        } finally {
            permissionCacheUpdater.resume()
            if (disableEvents)
                EventListener.resume()
        }
        // Runs after the finally block, so only when the batch did not throw.
        eventListener.forceChangesSave()
        return ImportReportJSON().apply {
            this.items = items
        }
    }

    abstract fun importOne(json: J, context: C): ImportCommand<I, XD>

    /**
     *  Subclasses can acquire persistent and / or transient entities that are needed for import of several items
     *  into the context and later use them in [importOne].
     */
    abstract fun initContext(): C

    interface Context

    companion object {
        fun error(message: String?) = MessageJSON().apply {
            this.type = MessageType.ERROR
            this.value = message
        }

        fun warn(message: String?) = MessageJSON().apply {
            this.type = MessageType.WARNING
            this.value = message
        }

        fun info(message: String?) = MessageJSON().apply {
            this.type = MessageType.INFO
            this.value = message
        }
    }
}
