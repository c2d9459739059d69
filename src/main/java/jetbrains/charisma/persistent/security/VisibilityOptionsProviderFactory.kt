/*
 * Supplies an issue visibility options provider built from the injected Ring team API and the
 * query engine bean named queryEngine.
 */
package jetbrains.charisma.persistent.security

import jetbrains.charisma.persistent.queries.YouTrackTransientQueryEngine
import jetbrains.youtrack.api.ring.RingTeamApi
import jetbrains.youtrack.core.annotations.LocalScoped
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Service

@Service("visibilityOptionsProviderFactory")
@LocalScoped
class VisibilityOptionsProviderFactory {

    @Autowired
    lateinit var ringTeamApi: RingTeamApi

    @Autowired
    @Qualifier("queryEngine")
    lateinit var queryEngine: YouTrackTransientQueryEngine

    /**
     * Each read builds a new IssueVisibilityOptionsProviderImpl. It throws if either lateinit
     * field has not been injected yet.
     */
    val provider: IssueVisibilityOptionsProvider get() {
        val ringTeamApi = ringTeamApi
        val queryEngine = queryEngine
        return IssueVisibilityOptionsProviderImpl(ringTeamApi, queryEngine)
    }
}
