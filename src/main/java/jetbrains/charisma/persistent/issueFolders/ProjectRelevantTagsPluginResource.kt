/*
 * Registers a plugin sub-resource at the relevantTags path on projects. Each invocation converts
 * the project's stored entity to an XdProject and builds a new RelevantTagsResource for it.
 */
package jetbrains.charisma.persistent.issueFolders

import jetbrains.charisma.persistent.Project
import jetbrains.charisma.plugin.PluginResource
import jetbrains.youtrack.core.persistent.issue.XdProject

import kotlinx.dnq.toXd

import org.springframework.stereotype.Service

@Service
class ProjectRelevantTagsPluginResource : PluginResource<Project> {
    override val path: String
        get() = "relevantTags"

    override fun invoke(item: Project): RelevantTagsResource =
            RelevantTagsResource(item.entity.toXd<XdProject>())
}
