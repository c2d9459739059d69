// Stands in for the web framework's central manager: the application's name, version, build and debug mode.
package webr.framework.controller

import org.springframework.stereotype.Component

/**
 * Name, version and build come from the system properties `application.name`, `application.version`
 * and `application.build`; without them the version and build stay unreplaced placeholders.
 */
@Component("centralManager")
class CentralManager {
    var applicationName: String = System.getProperty("application.name", "Issue Tracker")
    var appicationVersion: String = System.getProperty("application.version", "@version@")
    var appicationBuild: String = System.getProperty("application.build", "@build@")

    @Volatile
    var isDebugMode = false
        private set

    fun setDebugMode(debugMode: String) {
        isDebugMode = debugMode.toBoolean()
    }
}
