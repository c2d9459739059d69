/*
 * Adds XdProject's icon property to the data model as a type extension of the project entity.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlin.reflect.KProperty1
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdModelPlugin
import org.springframework.stereotype.Component

@Component
class ProjectModelPlugin: XdModelPlugin {
    override val typeExtensions: List<KProperty1<out XdEntity, *>>
        get() = listOf(XdProject::icon)
}
