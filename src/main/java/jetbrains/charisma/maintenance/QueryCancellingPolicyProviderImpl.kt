/*
 * Supplies the query cancelling policy for the current thread. Inside a servlet request that is
 * not streamed and has a recorded start time, computeDynamicPolicy builds a Policy whose timeout
 * comes from the first settings path prefix that matches, or else from TIMEOUT. Outside a request,
 * only dispatcher threads of the report job processor get the injected reportPolicy, and every
 * other thread gets null. Policy measures elapsed time from startedTime, which refresh resets. It
 * also reads the shared stopTheWorld stamp that kickAll sets.
 */
package jetbrains.charisma.maintenance

import javax.servlet.http.HttpServletRequest

import jetbrains.charisma.exception.ProcessingTookTooLongException
import jetbrains.exodus.core.execution.MultiThreadDelegatingJobProcessor
import jetbrains.exodus.entitystore.QueryCancellingPolicy
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.teamsys.dnq.runtime.util.TransientQueryCancellingPolicyProvider

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

import webr.framework.controller.BaseApplication

@Service("transientQueryCancellingPolicyProvider")
class QueryCancellingPolicyProviderImpl @Autowired constructor(private val reportPolicy: QueryCancellingPolicy) : TransientQueryCancellingPolicyProvider {

    companion object {
        /**
         * 60 * 1000 * 5 = 300000 ms, which is five minutes. It applies when the system property is
         * unset.
         */
        private const val DEFAULT_TIMEOUT: Long = 60 * 1000 * 5
        /**
         * This is read once when the companion initializes, so changing the property later has no
         * effect on running code.
         */
        private val TIMEOUT = java.lang.Long.getLong("jetbains.webr.uiQueryCancellingPolicyTimeout", DEFAULT_TIMEOUT)
        /**
         * This is false unless the system property is "true". It also decides whether the settings
         * map is filled at all.
         */
        internal val ENABLE_DYNAMIC = java.lang.Boolean.getBoolean("jetbains.webr.enableDynamicCancellingPolicy")
    }

    override fun getQueryCancellingPolicy(): QueryCancellingPolicy? {
        val request: HttpServletRequest? = BaseApplication.getRequest()
        if (request != null) {
            val streamed = BaseApplication.getStreamedOutput()
            // A streamed response gets no policy, so its queries are never cancelled by this
            // provider. A missing start time also yields null.
            return if (streamed) null else BaseApplication.getStartRequestProcessingTime()?.let { computeDynamicPolicy(it, request) }
        } else {
            val isReportThread = getReportJobProcessor().isDispatcherThread
            return if (isReportThread) reportPolicy else null
        }
    }

    private fun getReportJobProcessor(): MultiThreadDelegatingJobProcessor =
            ServiceLocator.getBean("reportJobProcessor") as MultiThreadDelegatingJobProcessor

    private fun getSettings() =
            ServiceLocator.getBean("QueryCancelling") as QueryCancellingPolicySettings

    private fun computeDynamicPolicy(startedTime: Long, request: HttpServletRequest): QueryCancellingPolicy {
        if (ENABLE_DYNAMIC) {
            val path = request.pathInfo ?: ""
            // The first key in the map's iteration order that prefixes the path wins. For example,
            // "/api/x" matches "/api" and gets 30000 ms.
            for ((key, value) in getSettings().state) {
                if (path.startsWith(key)) {
                    return Policy(startedTime, value)
                }
            }
        }
        // This is reached when dynamic cancelling is off or no prefix matched.
        return Policy(startedTime)
    }

    /**
     * startedTime is mutable so that refresh can restart the timeout window.
     */
    private class Policy(var startedTime: Long, val timeOut: Long = TIMEOUT) : QueryCancellingPolicy, RefreshableQueryCancellationPolicy {
        override fun needToCancel(): Boolean {
            val delta = System.currentTimeMillis() - startedTime
            // requests started before the last kickAll() are cancelled as soon as they exceed 900 ms
            if (ENABLE_DYNAMIC && delta > 15 * 60 && startedTime < stopTheWorld) {
                return true
            }
            // For example, with timeOut 15000, a query checked 16000 ms after startedTime is
            // cancelled.
            return delta > timeOut
        }

        /**
         * A refresh after kickAll also moves startedTime past stopTheWorld, so the early cutoff no
         * longer applies to this policy.
         */
        override fun refresh() {
            startedTime = System.currentTimeMillis()
        }

        override fun doCancel(): Nothing {
            throw ProcessingTookTooLongException()
        }
    }
}
