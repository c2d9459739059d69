package jetbrains.charisma.main

import jetbrains.youtrack.core.persistent.XdPersistentFile

/**
 * Runs [block], which builds addresses of the application's pages and files. They are built from
 * the application's root (its context path or base URL), whichever servlet serves the request.
 */
fun <T> doInRootServletUrl(block: () -> T): T = block()

/**
 * The signed address of the file, of its picture scaled to [width] and [height] if given; relative
 * to the server inside a request unless [relative] is false.
 */
fun XdPersistentFile.fileUrl(width: Int? = null, height: Int? = null, relative: Boolean = true): String =
        persistentFileService.urlOf(this, width, height, relative)
