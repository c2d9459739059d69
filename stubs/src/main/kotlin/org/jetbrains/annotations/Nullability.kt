// Stand-in for the nullability annotations that the Java sources name (documentation only).
package org.jetbrains.annotations

@Retention(AnnotationRetention.BINARY)
annotation class NotNull

@Retention(AnnotationRetention.BINARY)
annotation class Nullable
