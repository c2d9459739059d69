/*
 * Hooks into service locator initialization: it declares no dependees and calls
 * DnqUtils.initModelMetaData(true) once initialization completes.
 */
package jetbrains.charisma.maintenance

import jetbrains.springframework.configuration.runtime.ServiceLocatorAdapter
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.annotations.LocalScoped

import org.springframework.stereotype.Component

@LocalScoped
@Component("initModelMetaData")
class InitModelMetaDataServiceLocatorListener : ServiceLocatorAdapter() {

    override fun getDependeeNames() = listOf<String>()

    override fun onAfterInit() {
        DnqUtils.initModelMetaData(true)
    }
}
