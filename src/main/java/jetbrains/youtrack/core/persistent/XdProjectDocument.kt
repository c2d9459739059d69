package jetbrains.youtrack.core.persistent

import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity

/**
 * A document of a project, such as an issue or an article, of type [D], with comments of type [C].
 */
interface XdProjectDocument<D : XdEntity, C : XdEntity> {
    val project: XdProject

    /** The id of the document people read, like "ABC-12". */
    val idReadable: String
}
