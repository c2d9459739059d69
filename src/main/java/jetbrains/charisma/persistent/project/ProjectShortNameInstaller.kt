/*
 * Keeps a prefix tree of project short names in step with the project store. install loads every
 * non-template project, and listen registers this installer with the transient changes multiplexer
 * once Spring has built it, so later project updates arrive through updatedAsync. When a project's
 * template flag flips, the project is added to or removed from the tree. Each added project is
 * also indexed under its historical names, and predicates match only short-name values.
 */
package jetbrains.charisma.persistent.project

import javax.annotation.PostConstruct

import jetbrains.charisma.parser.XdOptionKeyInstaller
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issue.getHistoricalNames
import jetbrains.youtrack.parser.api.IPredicate

import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.hasChanges

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class ProjectShortNameInstaller(@Autowired projectShortNameTreeKey: ProjectShortNameTreeKey) : XdOptionKeyInstaller<XdProject>(projectShortNameTreeKey), IPrefixTreeInstaller {
    @Autowired
    lateinit var transientChangesMultiplexer: TransientChangesMultiplexer

    override fun install() {
        // Template projects are left out of the first load, in the same way that updatedAsync
        // drops projects that become templates.
        install(XdProject.all().asIterable().filter { !it.template })
    }

    @PostConstruct
    override fun listen() {
        transientChangesMultiplexer.addListener(XdProject, this)
    }

    override fun getOption(entity: XdProject): String = entity.shortName

    override fun updatedAsync(old: XdProject, current: XdProject) {
        super.updatedAsync(old, current)
        // Only a change to the template flag adds or removes the project: becoming a template
        // removes it, and ceasing to be one adds it back.
        if (old.hasChanges(XdProject::template)) {
            if (!current.template) {
                add(current)
            } else {
                remove(current)
            }
        }
    }

    override fun add(entity: XdProject) {
        super.add(entity)
        // Each historical name is added under the same tree key with matching start 0, so old
        // short names still lead to this project.
        getHistoricalNames(entity).toList().forEach({ add(treeKey, it.name, createFieldValue(entity, 0)) })
    }

    override fun createFieldValue(entity: XdProject, matchingStart: Int): BaseFieldValue<XdProject> {
        return ProjectFieldValue.createForShortName(entity, matchingStart)
    }

    override fun createParamPredicate(expected: XdProject): IPredicate? {
        // Full-name entries are rejected, so the predicate accepts only short-name values that
        // belong to the expected project.
        return IPredicate { it is BaseFieldValue<*> && it.fieldValue == expected && !((it as ProjectFieldValue).isFullName) }
    }
}
