// Stands in for the web framework's transactional REST filter, whose name keys the request's database session.
package jetbrains.mps.webr.rpc.rest.filter.runtime

import jetbrains.exodus.database.TransientStoreSession
import org.glassfish.jersey.server.ContainerRequest

class TransactionalResourceFilter {
    companion object {
        private val SESSION_KEY = TransactionalResourceFilter::class.java.canonicalName + ".STORE_SESSION"

        /**
         * Aborts the database session that the request holds, so that the resource can go on in
         * transactions of its own.
         */
        @JvmStatic
        fun abortSession(request: ContainerRequest) {
            val session = request.getProperty(SESSION_KEY) as? TransientStoreSession
            request.removeProperty(SESSION_KEY)
            if (session != null && session.isOpened) session.abort()
        }
    }
}
