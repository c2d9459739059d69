package jetbrains.youtrack.core.persistent.issue

/** The project with the short name, current or former, unless it is archived. */
fun XdProject.Companion.findNotArchivedByKey(key: String): XdProject? = findByKey(key)?.takeIf { !it.archived }
