package jetbrains.charisma.persistent.link

fun DirectedLink.issueLinkId(): String {
    val entityId = prototype.entityId
    // A null direction appends the text "null"; BOTH appends nothing.
    return entityId.toString() + direction?.presentation()
}

fun LinkDirection.presentation() =
        when (this) {
            LinkDirection.OUTWARD -> "s"
            LinkDirection.INWARD -> "t"
            else -> ""
        }
