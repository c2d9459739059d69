/*
 * Turns a user's draft issue into a regular issue. reportDraft checks required fields first. It
 * then runs the workflow's pre-flush handlers against a simulated removal of the draft owner and
 * takes the issue number from that run. Next, with this thread ignored by the workflow listener
 * and XdIssue.updateEnabled off, it clones the draft, deletes the draft, updates linked issues,
 * flushes and records statistics. A finally block resets both switches on every exit, including
 * exceptions.
 */
package jetbrains.charisma.service

import java.util.Collections
import javax.annotation.Resource
import jetbrains.charisma.links.getAllLinkedIssues
import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.persistence.customfields.RequiredFieldsChecker
import jetbrains.charisma.persistent.draft.DraftFlushException
import jetbrains.charisma.persistent.draft.DraftRemover
import jetbrains.charisma.persistent.permissions
import jetbrains.charisma.statistics.draftStatisticsService
import jetbrains.exodus.database.EntityChangeType
import jetbrains.exodus.database.LinkChange
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.TransientEntityChange
import jetbrains.mps.webr.runtime.templateComponent.LogicException
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.statistics.StatisticsFeatureDescription
import jetbrains.youtrack.api.statistics.analysis.DataAnalysisService
import jetbrains.youtrack.api.statistics.statisticsService
import jetbrains.youtrack.api.workflow.configuration.WorkflowIssueListener
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.doUpdate
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import kotlinx.dnq.query.roughSize
import mu.KLogging
import org.springframework.stereotype.Service
import webr.framework.controller.BaseApplication

@Service("draftService")
class DraftService {
    companion object : KLogging() {
        /**
         * Threshold on the rough count of deleted drafts across all owners; above it, asynchronous
         * removal is started for the current owner.
         */
        private const val MAX_DELETED_DRAFTS = 50
        /**
         * Configuration key; only the exact value "true" turns on saving draft and issue ids to
         * data analysis.
         */
        private const val STORE_DRAFT_IDS = "jetbrains.youtrack.dataAnalysis.storeDraftIds"
    }

    @Resource
    lateinit var workflowIssueListener: WorkflowIssueListener

    @Resource
    lateinit var requiredFieldsChecker: RequiredFieldsChecker

    private val draftRemover: DraftRemover
        get() = ServiceLocator.getBean("draftRemover") as DraftRemover

    private val dataAnalysisService: DataAnalysisService
        get() = ServiceLocator.getBean("dataAnalysisService") as DataAnalysisService

    fun reportDraft(draft: XdIssue): XdIssue {
        requiredFieldsChecker.checkRequiredFieldsOnDraftReported(draft)

        // Must run before cloning; the number it returns is assigned to the clone below.
        val newNumberInProject = emulateFlushDraftReportedDraft(draft)
        workflowIssueListener.addIgnoreThread()
        XdIssue.updateEnabled = false
        try {
            val issue = draft.clone()
            // Milliseconds since the draft was created, e.g. a draft created 60000 ms ago gives
            // 60000; passed to draft statistics below.
            val timeFromDraftCreation = System.currentTimeMillis() - draft.created
            // The clone loses its owner and becomes a regular issue, while the draft keeps its
            // owner until it is deleted.
            issue.draftOwner = null
            issue.numberInProject = newNumberInProject
            val draftOwner = draft.draftOwner
            userProfileService.getGeneralUserProfile(draftOwner!!).lastCreatedIssue = issue
            draft.markDeleted()
            // The query is not filtered by owner, so drafts deleted by other users count too, and
            // roughSize makes the check approximate.
            val deletedDrafts: XdQuery<XdIssue> = XdIssue.query(
                (XdIssue::deleted eq true) and (XdIssue::draftOwner ne null)
            )
            if (deletedDrafts.roughSize() > MAX_DELETED_DRAFTS) {
                draftRemover.removeDraftsAsync(draftOwner)
            }
            // Only linked issues that are neither drafts nor deleted get doUpdate on behalf of the
            // draft owner.
            val linksIncludingHierarchy = permissions.excludeDraftsAndDeleted(issue.getAllLinkedIssues())
            linksIncludingHierarchy.asSequence().forEach { link ->
                link.doUpdate(draftOwner)
            }
            workflowIssueListener.planStatemachineTimeEvents(issue)
            // Statistics below are recorded only if this flush does not throw.
            flush()
            //not send request (to GET /issues result) made by "agiles" page
            val request = BaseApplication.getRequest()
            val referer = request?.getHeader("Referer")
            // A missing request or a missing Referer header also skips the draft statistics.
            if (referer != null && !referer.contains("/agiles")) {
                val useSimplifiedUI = userProfileService.getDisplayUserProfile(draftOwner).useSimplifiedUI
                draftStatisticsService.reportDraftCreation(timeFromDraftCreation, useSimplifiedUI)
                if (ConfigurationParameter.getParameter(STORE_DRAFT_IDS) == "true") {
                    dataAnalysisService.saveItem(
                        "draftReported",
                        "{draftDbId: \"" + draft.entityId + "\", issueId:\"" + issue.idReadable + "\" }"
                    )
                }
            }
            // Counted for every reported draft, including those reported from the agiles page.
            statisticsService.incForInstance(StatisticsFeatureDescription("issue", "created"))
            return issue
        } finally {
            XdIssue.updateEnabled = true
            workflowIssueListener.removeIgnoreThread()
        }
    }

    /**
     * Runs the workflow pre-flush handlers as if the draft's owner link had just been removed,
     * without a real flush. It then returns numberInProject, read after the handlers ran.
     */
    private fun emulateFlushDraftReportedDraft(draft: XdIssue): Long {
        val draftOwner = draft.draftOwner!!
        val session = DnqUtils.getCurrentTransientSession()
        try {
            try {
                // The owner is detached so the handlers see the draft as it will be once reported;
                // the finally block reattaches it.
                draft.draftOwner = null
                val draftOwnerChanged = LinkChange("draftOwner")
                draftOwnerChanged.addRemoved(draftOwner.entity as TransientEntity)
                // One synthetic UPDATE change for the draft, listing only draftOwner as a removed
                // link, is passed to the listener.
                workflowIssueListener.beforeFlushBeforeConstraints(
                    session, setOf<TransientEntityChange>(
                        TransientEntityChange(
                            session.transientChangesTracker,
                            draft.entity as TransientEntity, null, Collections.singletonMap<String, LinkChange>("draftOwner", draftOwnerChanged),
                            EntityChangeType.UPDATE
                        )
                    )
                )
            } catch (e: LogicException) {
                // Only LogicException is wrapped; other exceptions propagate unchanged.
                throw DraftFlushException(e)
            }

        } finally {
            // The listener is told the flush ended even when the handlers threw. Restoring the
            // owner afterwards matters because reportDraft reads draftOwner again for the profile
            // lookup.
            workflowIssueListener.flushed(session, emptySet())
            draft.draftOwner = draftOwner
        }
        return draft.numberInProject
    }
}
