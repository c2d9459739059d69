package jetbrains.charisma.persistent.project

import jetbrains.youtrack.core.persistent.issue.XdProject

/**
 * Makes projects after an existing one, which is chosen by its short name.
 */
class CloneBasedProjectTemplate(private val source: XdProject) : ProjectTemplate {
    override fun matches(name: String) = name == source.shortName

    override fun getProjectBuilder(): ProjectBuilder = CloneBasedProjectBuilder(source)

    /**
     * Builds a project to copy [source] into; what is copied is up to the project clone handlers.
     */
    class CloneBasedProjectBuilder(val source: XdProject) : ProjectBuilder() {
        override fun createCopy(): ProjectBuilder = CloneBasedProjectBuilder(source).also { it.copyFrom(this) }
    }
}
