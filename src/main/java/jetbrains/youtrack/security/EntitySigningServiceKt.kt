/*
 * Encodes a string with UTF-8 form encoding, turning spaces into plus signs.
 */
@file:JvmName("EntitySigningServiceKt")

package jetbrains.youtrack.security

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

fun String.urlEncode(): String = URLEncoder.encode(this, StandardCharsets.UTF_8.name())
