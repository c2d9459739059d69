/*
 * Runs every enabled LicenseUpdater bean in one transaction, in ascending ordinal order. The
 * injection is optional, so with no beans the list stays empty and nothing runs.
 */
package jetbrains.charisma.main

import jetbrains.youtrack.api.misc.LicenseUpdater
import jetbrains.youtrack.core.legacy.transactional
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class LicenseUpdaters {

    @Autowired(required = false)
    var updaters: List<LicenseUpdater> = emptyList()

    fun update(ignoreLastUpdateTime: Boolean) {
        return transactional {
            updaters.filter { it.enabled }.sortedBy { it.ordinal }
                .forEach { it.update(ignoreLastUpdateTime) }
        }
    }
}
