package jetbrains.youtrack.core.persistent.issue

/**
 * Orders projects by name, ignoring case, then by entity id, so no two projects compare equal.
 */
object ProjectComparator : Comparator<XdProject> {
    override fun compare(o1: XdProject, o2: XdProject): Int =
            String.CASE_INSENSITIVE_ORDER.compare(o1.name, o2.name).takeIf { it != 0 } ?: o1.entityId.compareTo(o2.entityId)
}
