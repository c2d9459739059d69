/*
 * Collects every MergeUserBundleHandler bean, and the list stays empty instead of failing
 * injection when none exist.
 */
package jetbrains.charisma.customfields.complex.user

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class MergeUserBundleHandlers {
    @Autowired(required = false)
    var handlers: List<MergeUserBundleHandler> = emptyList()
}
