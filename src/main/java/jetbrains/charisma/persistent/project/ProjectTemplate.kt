/*
 * A template claims a name and supplies the builder for new projects.
 */
package jetbrains.charisma.persistent.project

interface ProjectTemplate {
    fun matches(name: String): Boolean
    fun getProjectBuilder(): ProjectBuilder
}
