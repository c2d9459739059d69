package jetbrains.charisma.maintenance.checkUpdate

import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.config.centralManager
import jetbrains.youtrack.gaprest.util.SingletonEntity

/**
 * The version and build of the running server, against which updates are judged.
 */
open class UpdateInfo : SingletonEntity() {
    val version: String by readOnlyDelegate { centralManager.appicationVersion }

    val build: String by readOnlyDelegate { centralManager.appicationBuild }
}
