package jetbrains.charisma.maintenance

import jetbrains.exodus.entitystore.QueryCancellingPolicy
import jetbrains.teamsys.dnq.runtime.util.DnqUtils

// time of the last kickAll(); requests started before it get cancelled early
@Volatile
var stopTheWorld = Long.MIN_VALUE

/**
 * Does nothing when the session has no policy or the policy cannot be refreshed.
 */
fun refreshCancellationPolicyIfPossible() {
    val value: QueryCancellingPolicy = DnqUtils.getCurrentPersistentSession().queryCancellingPolicy ?: return
    if (value is RefreshableQueryCancellationPolicy) {
        // A refresh moves the start past the last kickAll(), so kickAll() no longer cuts this
        // request short.
        value.refresh()
    }
}
