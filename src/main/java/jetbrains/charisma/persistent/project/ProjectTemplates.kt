/*
 * Returns the first injected ProjectTemplate bean whose matches accepts the given name, or null
 * when no template accepts it.
 */
package jetbrains.charisma.persistent.project

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class ProjectTemplates {
    @Autowired
    lateinit var templates: List<ProjectTemplate>

    fun findTemplateByName(name: String): ProjectTemplate? = templates.firstOrNull { it.matches(name) }
}
