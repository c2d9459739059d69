package jetbrains.charisma.customfields.persistence.fields

fun XdFieldBundle<*>.sort() {
    // Without sorting settings, ordinals stay unchanged; otherwise they are renumbered from 0.
    val sortingSettings = sorting ?: return
    sortingSettings.property.sort(children, !sortingSettings.desc).forEachIndexed { index, item ->
        item.ordinal = index
    }
}
