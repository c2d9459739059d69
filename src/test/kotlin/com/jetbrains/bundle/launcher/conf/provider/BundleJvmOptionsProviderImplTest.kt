/*
 * Checks the JVM options the bundle provider returns for a Java version. The options helper builds
 * each call from a version and a runtime string under a fixed home folder. The expected options
 * name either an ALPN folder alone or also a boot jar under the lib folder.
 */
package com.jetbrains.bundle.launcher.conf.provider

import com.jetbrains.launcher.AppFiles
import com.jetbrains.launcher.configs.AppJavaInfo
import com.jetbrains.launcher.plugins.PluginContext
import com.jetbrains.launcher.util.JavaUtil
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.File

class BundleJvmOptionsProviderImplTest {
    private val home = File("/opt/app")
    private val lib = File(home, "lib").absolutePath

    private fun options(version: String, runtime: String? = version) =
        BundleJvmOptionsProviderImpl().getJvmOptions(PluginContext("test"), AppJavaInfo(JavaUtil.JavaVersion(version, runtime)), AppFiles(home))

    @Test
    fun `java 9 and later open nio and take the 1_9 alpn folder`() {
        assertEquals(listOf("--add-opens=java.base/sun.nio.ch=ALL-UNNAMED", "-Dlauncher.extra.lib.dirs=/alpn/1.9/"), options("17.0.15"))
    }

    @Test
    fun `java 8 before update 252 boots with its alpn jar`() {
        val lib8 = "-Dlauncher.extra.lib.dirs=/alpn/1.8_lib/"
        assertEquals(listOf("-Xbootclasspath/p:$lib/alpn/1.8_boot/alpn-boot-8.1.12.v20180117.jar", lib8), options("1.8.0_161"))
        // an update that is not mapped takes the jar of the highest mapped update
        assertEquals(listOf("-Xbootclasspath/p:$lib/alpn/1.8_boot/alpn-boot-8.1.13.v20181017.jar", lib8), options("1.8.0_201"))
        // At update 252 no boot jar is added, only the 1.8 folder option.
        assertEquals(listOf(lib8), options("1.8.0_252"))
        // Update 181 with a runtime string carrying a distribution suffix also gets only the
        // folder option, with no boot jar.
        assertEquals(listOf(lib8), options("1.8.0_181", "1.8.0_181-8u181-b13-0ubuntu0.18.04.1-b13"))
    }
}
