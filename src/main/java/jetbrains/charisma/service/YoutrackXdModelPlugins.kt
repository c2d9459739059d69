/*
 * Registers the model plugins under the bean name xdModelPlugins; if no plugin beans exist, the
 * list stays empty.
 */
package jetbrains.charisma.service

import kotlinx.dnq.XdModelPlugin
import kotlinx.dnq.XdModelPlugins
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("xdModelPlugins")
class YoutrackXdModelPlugins : XdModelPlugins {
    @Autowired(required = false)
    override var plugins: List<XdModelPlugin> = emptyList()
}
