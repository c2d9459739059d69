/*
 * Re-syncs the local file upload limit configuration each time the application metadata entity
 * changes.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.persistent.XdApplicationMetaData
import org.springframework.stereotype.Component

@Component
open class FileUploadLimitConfigurator : SelfRegisteredXdListener<XdApplicationMetaData>() {
    /**
     * Looked up from the service locator on every access instead of being stored in a field.
     */
    private val localFileUploadLimitConfigurator
        get() = ServiceLocator.getBean("localFileUploadLimitConfigurator") as LocalFileUploadLimitConfigurator

    /**
     * Neither the old nor the current metadata is passed to sync.
     */
    override fun updatedSync(old: XdApplicationMetaData, current: XdApplicationMetaData) {
        localFileUploadLimitConfigurator.sync()
    }
}
