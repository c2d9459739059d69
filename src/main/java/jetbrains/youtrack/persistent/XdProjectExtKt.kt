/*
 * Adds stored properties and helpers to projects and issue folders: an icon link, mail header
 * fields and a removal flag on XdProject, plus an order reset and an access check on
 * XdIssueFolder. setIcon saves the data URI as a temporary file and tries to shrink it to a
 * 128x128 thumbnail. It stores the thumbnail, or the original bytes if none comes back, as the
 * icon, then deletes the temporary file. deleteProject archives the project, marks it pending
 * removal and flushes. It then submits a background job that deletes the project as the requesting
 * user, and clears the mark if the deletion throws.
 */
package jetbrains.youtrack.persistent

import com.intellij.hub.core.data.uri.DataURI

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Locale

import jetbrains.charisma.persistence.attachments.getImageThumbnailSafe
import jetbrains.charisma.persistence.customfields.userActionJobContainer
import jetbrains.charisma.persistent.textIndexManager
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.util.ByteArraySizedInputStream
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.workflow.configuration.WorkflowIssueListener
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.FileMeta
import jetbrains.youtrack.core.persistent.XdPersistentFile
import jetbrains.youtrack.core.persistent.XdPersistentImageFile
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.persistent.listeners.projectDeleteHandlers

import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdStringProp

import org.apache.commons.io.IOUtils
import org.apache.commons.logging.LogFactory

/**
 * CASCADE deletes the icon file along with the project; CLEAR unlinks the icon if the file is
 * deleted first.
 */
var XdProject.icon: XdPersistentFile? by xdLink0_1(XdPersistentFile, onDelete = OnDeletePolicy.CASCADE, onTargetDelete = OnDeletePolicy.CLEAR)

fun XdIssueFolder.resetOrder() {
    customOrder = null
    numberOfOrdered = 0
    // Deletes every XdLinkedIssuesOrder record that points at this folder, so no ordering entries
    // are left once the custom order is cleared.
    XdLinkedIssuesOrder.query(XdLinkedIssuesOrder::issueFolder eq this).asSequence().forEach {
        it.delete()
    }
}

fun XdProject.setIcon(dataUri: DataURI) {
    val uploadedFile = XdPersistentFile.new {
        content = dataUri.content.inputStream()
        name = "project.icon"
    }

    // The cast assumes the stored content reads back as an in-memory ByteArraySizedInputStream;
    // any other stream type fails here with ClassCastException.
    val inMemoryContentPrototype = uploadedFile.content as ByteArraySizedInputStream

    val thumbnailStream = getImageThumbnailSafe(128, 128, true, FileMeta(uploadedFile)) {
        // Hands the thumbnail code a new copy of the stream on each call, leaving the original
        // stream unread.
        inMemoryContentPrototype.copy()
    }

    // Buffers the thumbnail into memory; when no thumbnail is returned, the original data URI
    // bytes are used as they are.
    val iconStream = thumbnailStream?.let {
        val baos = ByteArrayOutputStream()
        IOUtils.copy(it, baos)
        ByteArrayInputStream(baos.toByteArray())
    } ?: dataUri.content.inputStream()

    icon = XdPersistentImageFile.new {
        content = iconStream
        name = "project.icon"
        mimeType = dataUri.mimeType
    }

    // The temporary upload was needed only as the thumbnail source.
    uploadedFile.delete()
}

fun XdIssueFolder.isAccessible(operation: Operation): Boolean {
    return isAccessible(operation, xdLoggedInUser)
}

var XdProject.replyToEmail: String? by xdStringProp()
var XdProject.fromEmail: String? by xdStringProp()
var XdProject.fromPersonal: String? by xdStringProp()
var XdProject.scheduledForRemoval: Boolean by xdBooleanProp()

fun XdProject.deleteProject() {
    // Rejects a second call, so the same project can't be queued for deletion twice.
    if (scheduledForRemoval) {
        throw IllegalStateException("Project has already been scheduled for removal")
    }

    val store = persistentEntityStore
    val env = store.environment

    // Keeps the name before the suffix is added, for the log message and the job title.
    val name = this.name

    archived = true
    scheduledForRemoval = true
    this.name += " (pending removal)"

    flush()

    LogFactory.getLog("security").info("project $name scheduled for deletion")

    // Captured in the caller's context and passed to the job, which runs the deletion under this
    // user's principal.
    val currentUser = xdLoggedInUser
    userActionJobContainer.submitJobIfAbsent("Delete project $name") {
        // run the removal on behalf of the user who requested it
        val manager = principalManager
        try {
            manager.setTemporaryServerPrincipal(currentUser.entity)
            val listenerName = WorkflowIssueListener::class.java.simpleName
            // The bean name is the class simple name with its first letter lowercased:
            // WorkflowIssueListener becomes workflowIssueListener.
            val workflowIssueListener = ServiceLocator.getBean(
                listenerName.take(1).toLowerCase(Locale.ROOT) + listenerName.drop(1)
            ) as WorkflowIssueListener
            val tim = textIndexManager
            // Indexing is suspended only if it was running, so the finally block resumes only what
            // this job itself suspended.
            val shouldSuspendIndex = !tim.suspended
            try {
                env.suspendGC()
                workflowIssueListener.addIgnoreThread()
                if (shouldSuspendIndex) {
                    tim.suspendIndexing()
                }
                // The delete handlers and the entity removal run in a single transaction, with the
                // handlers first.
                transactional {
                    projectDeleteHandlers.handleDelete(this)
                    this.delete()
                }
            } catch (e: Throwable) {
                LogFactory.getLog("security").error("Failed to remove project $name", e)
                // rollback project state
                transactional {
                    scheduledForRemoval = false
                    this.name = this.name.removeSuffix(" (pending removal)")
                }
            } finally {
                // Undoes the listener, GC and indexing changes whether the deletion succeeded or
                // failed.
                workflowIssueListener.removeIgnoreThread()
                env.resumeGC()
                if (shouldSuspendIndex) {
                    tim.resumeIndexing()
                }
            }
        } finally {
            // The temporary principal is unset even if the bean lookup or the setup steps throw.
            manager.unsetTemporaryServerPrincipal()
        }
    }
}
