/*
 * Copies the largest upload size from the stored application settings into the request processor's
 * upload parameters. This happens at start and again whenever sync is called.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.mps.webr.runtime.requestProcessor.FileUploadParams
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.legacy.transactional
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * Keeps the largest file an upload may carry at the size set in the application settings.
 */
@Component("localFileUploadLimitConfigurator")
@LocalScoped
class LocalFileUploadLimitConfigurator : AppLifecycleListener {
    @Autowired
    private lateinit var fileUploadParams: FileUploadParams

    override fun start() = sync()

    fun sync() {
        // The stored setting is read inside the transaction that transactional opens.
        val maxSize = transactional { xdApplicationMetaData.maxUploadFileSize }
        // A zero or negative setting keeps the current limit: with 0, fileUploadParams keeps
        // whatever limit it already had.
        if (maxSize > 0) {
            fileUploadParams.maxFileUploadSize = maxSize
        }
    }
}
