/*
 * Spring bean that gathers every MergeFieldBundleHandler in the context into one injected list.
 */
package jetbrains.charisma.customfields.complex.common

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("mergeFieldBundleHandlers")
class MergeFieldBundleHandlers {
    @Autowired
    lateinit var handlers: List<MergeFieldBundleHandler>
}
