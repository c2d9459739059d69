/*
 * Collects the settings for a new project through copy-on-write setters and then turns them into a
 * stored project. Each with* call asks the subclass for a copy through createCopy, sets one field
 * on that copy and returns it. When createCopy returns a new instance, the receiver keeps its
 * earlier values and calls can be chained. The subclass's createCopy is expected to fill the copy,
 * and copyFrom is the shown way to do it. buildProject reads whatever the final builder holds and
 * creates the project from it.
 */
package jetbrains.charisma.persistent.project

import jetbrains.charisma.main.config.SingleSmtpAddressWrapper
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.core.persistent.XdOrganization
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.fromEmail
import jetbrains.youtrack.persistent.fromPersonal

abstract class ProjectBuilder {

    /**
     * Every field starts null and can change only through the with* methods or copyFrom, because
     * the setters are private.
     */
    var name: String? = null
        private set
    var shortName: String? = null
        private set
    var leader: XdUser? = null
        private set
    var description: String? = null
        private set
    var fromEmailWrapper: SingleSmtpAddressWrapper? = null
        private set
    var startingNumber: Long? = null
        private set
    var organization: XdOrganization? = null
        private set

    /**
     * Returns the copy, not this, so if the result is discarded the new name is lost.
     */
    fun withName(name: String): ProjectBuilder {
        val existing = createCopy()
        existing.name = name
        return existing
    }

    fun withShortName(shortName: String): ProjectBuilder {
        val existing = createCopy()
        existing.shortName = shortName
        return existing
    }

    fun withLeader(leader: XdUser): ProjectBuilder {
        val existing = createCopy()
        existing.leader = leader
        return existing
    }

    fun withDescription(description: String?): ProjectBuilder {
        val existing = createCopy()
        existing.description = description
        return existing
    }

    fun withFromEmailWrapper(fromEmailWrapper: SingleSmtpAddressWrapper?): ProjectBuilder {
        val existing = createCopy()
        existing.fromEmailWrapper = fromEmailWrapper
        return existing
    }

    fun withStartingNumber(startingNumber: Long?): ProjectBuilder {
        val existing = createCopy()
        existing.startingNumber = startingNumber
        return existing
    }

    fun withOrganization(organization: XdOrganization?): ProjectBuilder {
        val existing = createCopy()
        existing.organization = organization
        return existing
    }

    /**
     * Every with* method relies on this returning a builder that carries the same settings.
     */
    protected abstract fun createCopy(): ProjectBuilder

    /**
     * Copies all seven fields by reference, so the copy shares the leader, organization and
     * wrapper objects with the source.
     */
    protected fun copyFrom(builder: ProjectBuilder) {
        this.name = builder.name
        this.shortName = builder.shortName
        this.leader = builder.leader
        this.description = builder.description
        this.fromEmailWrapper = builder.fromEmailWrapper
        this.startingNumber = builder.startingNumber
        this.organization = builder.organization
    }

    open fun buildProject(): XdProject {
        // name and shortName must be set before building; otherwise the !! throws
        // NullPointerException.
        val project = XdProject.new {
            name = this@ProjectBuilder.name!!
            this.shortName = this@ProjectBuilder.shortName!!
        }
        // A null description is skipped, so the new project keeps its default description.
        this.description?.let { description -> project.description = description }
        // When no leader was set, the currently logged-in user becomes the leader.
        project.leader = this.leader ?: xdLoggedInUser
        // The starting number is the first issue number, so a starting number of 100
        // leaves lastUsedIssueNumber at 99.
        this.startingNumber?.let { startingNumber -> project.lastUsedIssueNumber = startingNumber - 1 }
        // The property is copied to a local because a mutable property cannot be smart-cast to
        // non-null.
        val fromEmailWrapper = this.fromEmailWrapper
        if (fromEmailWrapper != null) {
            project.fromEmail = fromEmailWrapper.getAddress()
            project.fromPersonal = fromEmailWrapper.getPersonal()
        }
        // This is assigned unconditionally, so a builder without an organization writes null.
        project.organization = this.organization
        return project
    }

}
