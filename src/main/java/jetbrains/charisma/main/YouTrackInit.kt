/*
 * Starts the server once the framework is up, running every startup phase in a fixed order and
 * recording each phase in applicationStateHolder. The work runs inside textIndexManager.suspended
 * and goes in this order: localization, users and the licence, version checks on the stored
 * database metadata, refactorings with unique indexes rebuilt around them, store caching,
 * configuration, prefix trees, hub integration, lifecycle listeners and the Quartz scheduler. Any
 * exception thrown by a phase ends init before the RUNNING state is set. Servlet-context
 * attributes separately mark that init was started and that it finished, for callers that only
 * hold a ServletContext.
 */
package jetbrains.charisma.main

import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import com.jetbrains.teamsys.dnq.database.TransientStoreUtil
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.main.config.youtrackConfigurators
import jetbrains.charisma.maintenance.featureFlags.featureFlagProvider
import jetbrains.charisma.parser.userPrefixTreeCreator
import jetbrains.charisma.persistent.isReadonly
import jetbrains.charisma.persistent.multinode.isSecondary
import jetbrains.charisma.persistent.restSettings
import jetbrains.charisma.persistent.textIndexManager
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.plugin.appLifecycleListeners
import jetbrains.charisma.service.userService
import jetbrains.exodus.ConfigSettingChangeListener
import jetbrains.exodus.entitystore.EntityStoreException
import jetbrains.exodus.entitystore.PersistentEntityStoreConfig
import jetbrains.teamsys.dnq.runtime.eventsCompat.TransientChangesMultiplexerLegacy
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.application.ApplicationState.*
import jetbrains.youtrack.api.l10n.localizationService
import jetbrains.youtrack.api.textindex.suspended
import jetbrains.youtrack.api.time.systemTimeService
import jetbrains.youtrack.config.centralManager
import jetbrains.youtrack.config.applicationStateHolder
import jetbrains.youtrack.config.persistentDataEnvironment
import jetbrains.youtrack.config.ringConfig
import jetbrains.youtrack.core.comparators.Version
import jetbrains.youtrack.core.isYoutrackHosted
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.legacy.transactionalReadonly
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.license.CharismaLicenseChecker
import jetbrains.youtrack.persistent.XdApplicationVersionDeploy
import jetbrains.youtrack.refactoring.XdRefactoring
import jetbrains.youtrack.refactoring.pluggedRefactoringContainer
import jetbrains.charisma.persistent.quartzScheduler
import mu.KLogging
import org.quartz.SchedulerException
import webr.framework.controller.BaseApplication
import javax.servlet.ServletContext

object YouTrackInit : KLogging() {

    /**
     * Servlet-context attribute keys; only their presence matters, since the stored value is a
     * bare Any().
     */
    private val youTrackInitStarted = "jetbrains.youtrack.initialization.started"
    private val youTrackInitFinished = "jetbrains.youtrack.initialization.finished"
    private val defaultConfig = PersistentEntityStoreConfig()

    /**
     * Stored databases last touched by a version below this one are refused by
     * checkMigrationIsPossible.
     */
    private val minVersionToUpgrade = Version.fromString("2019.1.50680")

    fun init() {
        // A version containing "@" is replaced by fixed numbers before logging, so the Version
        // parsing in checkTouchedByBuild and the error message in checkMigrationIsPossible receive
        // these numeric strings.
        if (centralManager.appicationVersion.contains("@")) {
            centralManager.appicationVersion = "2099.99"
            centralManager.appicationBuild = "65535"
        }

        logger.info { "Initializing YouTrack ${centralManager.appicationVersion}.${centralManager.appicationBuild}" }

        System.setProperty("jetbrains.gap.pojo.shortClassNames", "true")

        // Each state set below is visible to other code through applicationStateHolder, so the
        // order of these set calls must follow the order of the phases.
        applicationStateHolder.set(SPRING_INITIALIZED)

        textIndexManager.suspended {

            transactional {
                localizationService.init()
            }

            applicationStateHolder.set(LOCALIZATION_SERVICE_INITIALIZED)

            transactional {
                if (xdApplicationMetaData.isApplicationFirstRun) {
                    userService.init()
                }
            }

            applicationStateHolder.set(USER_SERVICE_INITIALIZED)

            // A licence that the checker refuses is not stored; the server then runs unlicensed.
            try {
                licenseUpdaters.update(false)
            } catch (e: ConstraintsValidationException) {
                logger.error(e) { "The licence was not installed" }
            }

            // Both checks run after the licence update because checkMigrationIsPossible reads
            // CharismaLicenseChecker.isFreeUpgradeAllowed; a thrown exception stops all of init.
            checkMigrationIsPossible()

            checkTouchedByBuild()

            applicationStateHolder.set(LICENSE_AND_LIABILITY_CHECKED)

            // Unique-property indexes are dropped and postponed before refactorings run, then
            // rebuilt afterwards, so refactorings can change unique fields without per-write
            // checks.
            if (!isReadonly()) {
                TransientStoreUtil.setPostponeUniqueIndexes(true)
                DnqUtils.removeUniquePropertyIndexes()
            }

            applicationStateHolder.set(REFACTORINGS_STARTED)
            if (!isSecondary && !isReadonly()) {
                // Refactorings run only on a primary, writable node; secondary or read-only nodes
                // still pass through the two refactoring states.
                XdRefactoring.applyAll(pluggedRefactoringContainer)
            }
            applicationStateHolder.set(REFACTORINGS_FINISHED)

            if (!isReadonly()) {
                TransientStoreUtil.setPostponeUniqueIndexes(false)

                // Pending transient-change jobs are waited for before initUniqueProperties
                // rebuilds the indexes.
                TransientChangesMultiplexerLegacy.getJobProcessorInstance().waitForJobs(100)

                DnqUtils.initUniqueProperties()
            }

            val persistentEntityStore = persistentEntityStore
            // Caching is off when the store is secondary or the default config disables it.
            val cachingDisabled = persistentEntityStore.isSecondary || defaultConfig.isCachingDisabled
            persistentEntityStore.config.isCachingDisabled = cachingDisabled
            if (!cachingDisabled) {
                // With caching on, the listener throws on any attempt to change the caching
                // setting, so it cannot be turned off at runtime.
                persistentEntityStore.config.addChangedSettingsListener(object : ConfigSettingChangeListener.Adapter() {
                    override fun beforeSettingChanged(key: String, value: Any, context: MutableMap<String, Any>) {
                        if ("exodus.entityStore.cachingDisabled" == key) {
                            throw EntityStoreException("YouTrack cannot switch caching off if started with caching on")
                        }
                    }
                })
            }

            YouTrackWarmUp.warmUp()

            persistentDataEnvironment.environmentConfig.setEnvFailFastInReadonly(false)

            applicationStateHolder.set(UNIQUE_INDEXES_INITIALIZED)

            transactional {
                // These calls only evaluate featureFlagProvider and restSettings inside a
                // transaction before the next state; the hash values are discarded.
                featureFlagProvider.hashCode()
                restSettings.hashCode()
            }

            applicationStateHolder.set(BACKUP_AND_TEXT_INDEX_INITIALIZED)

            transactional {
                try {
                    val servletInitParams = ConfigurationParameter.servletInitParams
                    if (isYoutrackHosted()) {
                        // On hosted instances the Jabber and SMTP flags are dropped unless this is
                        // the first run; see updateBooleanParameter.
                        updateBooleanParameter(servletInitParams, ConfigurationParameter.ENABLE_JABBER.key[0])
                        updateBooleanParameter(servletInitParams, ConfigurationParameter.ENABLE_SMTP.key[0])
                    }
                    ConfigurationUtil.parseConfiguration(servletInitParams)
                } catch (e: Exception) {
                    logger.warn(e) { "Unable to parse configuration from servlet init params (or system properties)" }
                }
                youtrackConfigurators.configure()

            }

            transactionalReadonly {
                prefixTrees.init()
            }

            applicationStateHolder.set(PREFIX_TREES_INITIALIZED)

            applicationStateHolder.set(HUB_INTEGRATION_STARTING)
            ringConfig.initHubIntegration()
            applicationStateHolder.set(HUB_INTEGRATION_STARTED)

            transactionalReadonly {
                val now = System.currentTimeMillis()
                logger.info { "User tree recalculation started" }
                userPrefixTreeCreator.recalculateUserTree()
                logger.info { "User tree recalculation took ${System.currentTimeMillis() - now} ms" }
            }

            appLifecycleListeners.start()

            applicationStateHolder.set(APP_LIFECYCLE_START)

            // The scheduler starts last, after listeners; a failure here means the servlet
            // attribute and RUNNING are never set.
            startQuartz()
        }

        // Set outside the suspended block, after text indexing resumes, so isInitFinished(ctx)
        // turns true only when every phase succeeded.
        BaseApplication.getServletContext().setAttribute(youTrackInitFinished, Any())

        applicationStateHolder.set(RUNNING)

        logger.info { "YouTrack init complete" }
    }

    private fun startQuartz() {
        try {
            quartzScheduler.start()
        } catch (e: SchedulerException) {
            // Wraps the checked SchedulerException so it propagates out of init unchecked.
            throw RuntimeException(e)
        }
    }

    private fun checkMigrationIsPossible() {
        // With no stored touchedByVersion, neither check runs. Example: stored "2019.1" with build
        // 50000 becomes "2019.1.50000", which is below 2019.1.50680 and aborts. A stored version
        // at or above the minimum still aborts if the licence disallows a free upgrade.
        transactional {
            var touchedByString = xdApplicationMetaData.touchedByVersion
            if (touchedByString != null) {
                // a version without build number gets the stored build appended
                if (touchedByString.split(".").size == 2) {
                    touchedByString = touchedByString + "." + xdApplicationMetaData.touchedByBuild
                }
                val touchedBy = Version.fromString(touchedByString)
                if (touchedBy < minVersionToUpgrade) {
                    throw RuntimeException(localizer.localizedMsg("YouTrackInit.Update_has_been_cancelled_to_avoid_data_corruption_as_the_database_detected_is_too_old_for_the_direct_upgrade_You_must_update_to_YouTrack_{0}_first_and_then_to_YouTrack_{1}_Please_refer_to_upgrade_manual_for_more_details",
                            minVersionToUpgrade,
                            Version.fromString("${centralManager.appicationVersion}.${centralManager.appicationBuild}")))
                } else if (!CharismaLicenseChecker.isFreeUpgradeAllowed) {
                    throw RuntimeException(localizer.localizedMsg("YouTrackInit.Update_has_been_cancelled_to_avoid_data_corruption_as_free_upgrade_period_for_your_license_has_expired_Please_refer_to_upgrade_manual_for_more_details"))
                }
            }
        }
    }

    private fun checkTouchedByBuild() {
        transactional {
            // A secondary node, or a JVM started with the named boolean system property set to
            // true, skips the downgrade refusal.
            val suck = isSecondary || java.lang.Boolean.getBoolean("jetbrains.charisma.suckTheTractorDriversDick")
            val amd = xdApplicationMetaData
            // A missing stored version is read as "0.0", so the stored build alone decides the
            // comparison.
            val touchedBy = Version.fromString((amd.touchedByVersion ?: "0.0") + "." + amd.touchedByBuild)
            try {
                val currentVersion = Version.fromString(centralManager.appicationVersion + "." + centralManager.appicationBuild)
                // Example: running 2020.1.100 against stored 2020.2.50 is a downgrade and throws
                // unless the skip above applies.
                if (currentVersion < touchedBy && !suck) {
                    throw RuntimeException(localizer.localizedMsg("YouTrackInit.Your_database_was_touched_by_YouTrack_build_{0}_Downgrade_is_denied_please_restore_your_database_from_backup", touchedBy))
                } else if (!isSecondary) {
                    amd.touchedByBuild = centralManager.appicationBuild.toInt()
                    val oldTouchedByVersion = amd.touchedByVersion
                    val newTouchedByVersion = centralManager.appicationVersion
                    amd.touchedByVersion = newTouchedByVersion
                    // A deploy record is written only when the version string changes; a
                    // build-only change updates touchedByBuild without a record.
                    if (newTouchedByVersion != oldTouchedByVersion) {
                        XdApplicationVersionDeploy.new {
                            timestamp = systemTimeService.now
                            this.newTouchedByVersion = newTouchedByVersion
                            this.oldTouchedByVersion = oldTouchedByVersion
                        }
                    }
                }
            } catch (ignore: NumberFormatException) { }
        }
    }

    private fun updateBooleanParameter(servletInitParams: MutableMap<String, String>, paramKey: String) {
        // A missing key parses as false and is kept; a "true" value is removed unless this is the
        // first run, so hosted instances apply these flags only on first start.
        if (java.lang.Boolean.parseBoolean(servletInitParams.get(paramKey)) && !xdApplicationMetaData.isApplicationFirstRun) {
            servletInitParams.remove(paramKey)
        }
    }

    /**
     * Reads the in-memory state rather than the servlet attribute, so it is true from RUNNING
     * onward.
     */
    val isInitFinished: Boolean
        get() = !applicationStateHolder.get().isEarlierThan(RUNNING)

    fun isInitFinished(ctx: ServletContext): Boolean {
        return ctx.getAttribute(youTrackInitFinished) != null
    }

    fun isInitStarted(ctx: ServletContext): Boolean {
        return ctx.getAttribute(youTrackInitStarted) != null
    }

    /**
     * init() never sets this attribute itself, so isInitStarted is true only after this call.
     */
    fun startInit(ctx: ServletContext) {
        ctx.setAttribute(youTrackInitStarted, Any())
    }
}
