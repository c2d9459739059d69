/*
 * Wraps each REST call in a transient store session. The request filter drops any session already
 * open on the thread, opens a new one, keeps it as a request property and registers a fail-safe
 * closeable with Jersey's CloseableService. The response filter reads that property back and
 * either reverts the session or flushes it. The closeable aborts the session if it is still open
 * when Jersey closes the request's resources.
 */
package jetbrains.charisma.main

import com.jetbrains.teamsys.dnq.database.TransientStoreUtil
import java.io.Closeable
import javax.annotation.Priority
import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.container.ContainerRequestFilter
import javax.ws.rs.container.ContainerResponseContext
import javax.ws.rs.container.ContainerResponseFilter
import javax.ws.rs.container.PreMatching
import javax.ws.rs.core.Context
import javax.ws.rs.ext.Provider
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.mps.webr.rpc.rest.filter.runtime.TransactionalResourceFilter
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import mu.NamedKLogging
import org.glassfish.jersey.server.CloseableService

@Provider
@PreMatching
@Priority(2000)
class YouTrackTransactionalFilter (@Context val closeableService: CloseableService) : ContainerRequestFilter, ContainerResponseFilter {

    override fun filter(context: ContainerRequestContext) {
        // A session left on the current thread is aborted first, so its pending changes cannot mix
        // into this request's work.
        var session = DnqUtils.getCurrentTransientSession()
        if (session != null) {
            TransientStoreUtil.abort(session)
        }
        session = beginTransaction()
        logger.debug("Begin rest transaction")
        // The response filter runs later, and it finds the session only through this property.
        context.setProperty(SESSION_KEY, session)
        // If the response filter never runs, or throws before the session ends, Jersey's close of
        // request resources still reaches TransactionCloseable, which aborts the open session.
        closeableService.add(TransactionCloseable(session))
    }

    private fun beginTransaction(): TransientStoreSession {
        val session = DnqUtils.beginTransientSession()
        return session
    }

    override fun filter(request: ContainerRequestContext,
                        response: ContainerResponseContext) {
        // The safe cast turns a missing or foreign-typed property into null, and then the response
        // passes through untouched.
        val session = request.getProperty(SESSION_KEY) as? TransientStoreSession
        if(session != null){
            if (isRevertRequired(response)) {
                session.revert()
                logger.debug("Revert rest transaction")
            }
            else{
                try{
                    logger.debug("Commit rest transaction")
                    // Flush is repeated until hasChanges is false, so no pending change is left
                    // unwritten when the response goes out.
                    while(session.hasChanges()){
                        session.flush()
                    }
                }
                catch (e: RuntimeException){
                    logger.warn("Can't commit rest transaction", e)
                    // The exception is rethrown after logging, so the failed commit still reaches
                    // the caller.
                    throw e
                }
            }
        }
    }

    private fun isRevertRequired(response: ContainerResponseContext): Boolean {
        // Any client or server error reverts the session, for example 404 or 500. A 302 or 204
        // commits it.
        return response.statusInfo.statusCode >= 400
    }

    /**
     * The logger name and the session key both derive from TransactionalResourceFilter's name, not
     * from this class.
     */
    companion object : NamedKLogging(TransactionalResourceFilter::class.java.canonicalName) {
        private val SESSION_KEY = TransactionalResourceFilter::class.java.canonicalName + ".STORE_SESSION"
    }

    inner class TransactionCloseable(private val transaction: TransientStoreSession) : Closeable {

        override fun close() {
            // Only a session that is still open is aborted, so closing after a commit or revert
            // changes nothing.
            if (transaction.isOpened) {
                logger.debug("Abort rest transaction from fail-safe wrapper")
                transaction.abort()
            }
        }
    }
}
