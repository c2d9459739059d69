/*
 * Registers the names of non-template projects as parser options, using the name as the option
 * text, through the XdSpaceSeparatedInstaller base. install loads every existing non-template
 * project. After construction, listen subscribes this bean to project changes so later updates
 * arrive through updatedAsync. Turning a project into a template removes it from the options, and
 * turning it back adds it again.
 */
package jetbrains.charisma.persistent.project

import javax.annotation.PostConstruct

import jetbrains.charisma.parser.XdSpaceSeparatedInstaller
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.parser.api.IPredicate

import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.util.hasChanges

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class ProjectNameInstaller(
        @Autowired projectTreeKey: ProjectTreeKey
) : XdSpaceSeparatedInstaller<XdProject>(projectTreeKey), IPrefixTreeInstaller {

    override fun createFieldValue(entity: XdProject, matchingStart: Int): BaseFieldValue<XdProject> {
        return ProjectFieldValue.createForName(entity, matchingStart)
    }

    override fun createParamPredicate(expected: XdProject): IPredicate {
        // The predicate matches only a field value that refers to the expected project and matched
        // its full name.
        return IPredicate { given -> given is BaseFieldValue<*> && given.fieldValue == expected && (given as ProjectFieldValue).isFullName }
    }

    @Autowired
    lateinit var transientChangesMultiplexer: TransientChangesMultiplexer

    @PostConstruct
    override fun listen() {
        // This runs once the transientChangesMultiplexer field has been injected, which
        // @PostConstruct guarantees.
        transientChangesMultiplexer.addListener(XdProject, this)
    }

    override fun install() {
        // Template projects are left out here, which matches the removal in updatedAsync.
        install(XdProject.all().asIterable().filter { !it.template })
    }

    override fun getOption(entity: XdProject) = entity.name

    override fun updatedAsync(old: XdProject, current: XdProject) {
        // The base-class handling runs first; only after that is a change to the template flag
        // handled here.
        super.updatedAsync(old, current)
        if (old.hasChanges(XdProject::template)) {
            if (current.template) {
                remove(current)
            } else {
                add(current)
            }
        }
    }
}
