/*
 * Builds the JVM options that add an alpn-boot jar to the bootstrap classpath and add ALPN library
 * directories, chosen from the running Java version. A static initializer fills the shared
 * versionMap from a classpath resource once, when the class loads. getJvmOptions then picks the
 * jar version from an exact map hit, from a package check for 1.8.0_181, or from the newest mapped
 * update for older unmapped 1.8 releases. It then appends module and library-directory options
 * that depend on the major version.
 */
package com.jetbrains.bundle.launcher.conf.provider;

import com.jetbrains.launcher.AppFiles;
import com.jetbrains.launcher.configs.AppJavaInfo;
import com.jetbrains.launcher.configs.JvmOptionsProvider;
import com.jetbrains.launcher.plugins.PluginContext;
import com.jetbrains.launcher.util.AppRuntimeUtil;
import com.jetbrains.launcher.util.JavaUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BundleJvmOptionsProviderImpl implements JvmOptionsProvider {
    static final Map<String, String> versionMap = new HashMap<>();

    // Java version -> alpn-boot version, one "key=value" pair per line
    static {
        try {
            // If the resource is absent, getResourceAsStream returns null and the reader
            // constructor throws NullPointerException. The outer catch prints it and versionMap
            // stays empty.
            BufferedReader br = new BufferedReader(new InputStreamReader(BundleJvmOptionsProviderImpl.class.getResourceAsStream("/version_mapping.properties")));
            Throwable primaryError = null;

            try {
                String line;
                while ((line = br.readLine()) != null) {
                    String[] versions = line.split("=");
                    // A line without "=" throws ArrayIndexOutOfBoundsException, which ends loading
                    // and leaves only the earlier pairs in the map. A repeated key keeps its last
                    // value.
                    versionMap.put(versions[0], versions[1]);
                }
            } catch (Throwable readError) {
                // The read error is kept so that a failure from close() is attached as suppressed
                // instead of replacing it.
                primaryError = readError;
                throw readError;
            } finally {
                if (br != null) {
                    if (primaryError != null) {
                        try {
                            br.close();
                        } catch (Throwable closeError) {
                            primaryError.addSuppressed(closeError);
                        }
                    } else {
                        br.close();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @NotNull
    public List<String> getJvmOptions(@NotNull PluginContext context, @NotNull AppJavaInfo appJavaInfo, @NotNull AppFiles appFiles) {
        List<String> jvmOptions = new ArrayList<>();
        String javaVersion = appJavaInfo.getVersion().getVersion();
        String alpnBootVersion;
        // This check runs before the map lookup, so 1.8.0_181 always goes through the
        // runtime-package check, even when the map has an entry for it.
        if ("1.8.0_181".equals(javaVersion)) {
            alpnBootVersion = this.resolveAlpnBootJarForJava8u181(appJavaInfo.getVersion());
        } else if (versionMap.containsKey(javaVersion)) {
            alpnBootVersion = versionMap.get(javaVersion);
        } else if (javaVersion.startsWith("1.8.")) {
            Integer bugfixVersion = this.parseJavaBugfixVersion(javaVersion);
            // For example, an unmapped "1.8.0_200" gives 200, below 252, so it gets the newest
            // mapped jar. An unparseable update also gets that jar. Updates of 252 and higher get
            // no boot jar.
            if (bugfixVersion == null || bugfixVersion < 252) {
                alpnBootVersion = getAlpnBootForLatestJre8();
            } else {
                alpnBootVersion = null;
            }
        } else {
            alpnBootVersion = null;
        }

        if (alpnBootVersion != null) {
            File libFolder = appFiles.getAppLibFolder();
            // With jar version X, this yields
            // "-Xbootclasspath/p:<lib>/alpn/1.8_boot/alpn-boot-X.jar".
            jvmOptions.add("-Xbootclasspath/p:" + libFolder.getAbsolutePath() + "/alpn/1.8_boot/" + this.buildJarName(alpnBootVersion));
        }

        // Versions without the "1." prefix, such as "11.0.2", get the add-opens flag and the 1.9
        // directory. Versions starting with "1.8" get the 1.8_lib directory. Other 1.x versions
        // get neither.
        if (!javaVersion.startsWith("1.")) {
            jvmOptions.add("--add-opens=java.base/sun.nio.ch=ALL-UNNAMED");
            jvmOptions.add(AppRuntimeUtil.extraLibDirsToJvmOption(new String[]{"/alpn/1.9/"}));
        } else if (javaVersion.startsWith("1.8")) {
            jvmOptions.add(AppRuntimeUtil.extraLibDirsToJvmOption(new String[]{"/alpn/1.8_lib/"}));
        }

        return jvmOptions;
    }

    private Integer parseJavaBugfixVersion(String javaVersion) {
        try {
            // "1.8.0_181" gives 181. A version with no "_" makes lastIndexOf return -1, so the
            // whole string is parsed, and that fails to null for 1.8 strings.
            return Integer.parseInt(javaVersion.substring(javaVersion.lastIndexOf("_") + 1));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Nullable
    private String resolveAlpnBootJarForJava8u181(JavaUtil.JavaVersion javaVersionInfo) {
        String alpnBootVersion;
        String javaVersion = javaVersionInfo.getVersion();
        String javaRuntimeVersion = javaVersionInfo.getRuntimeVersion();
        // Ubuntu and Debian builds of 8u181 get the mapped jar only for one exact runtime string
        // each. Any other build of that distribution gets a warning and no jar. Non-distribution
        // builds use the map directly.
        if (javaRuntimeVersion != null && javaRuntimeVersion.contains("ubuntu")) {
            if (javaRuntimeVersion.equals("1.8.0_181-8u181-b13-0ubuntu0.16.04.1-b13")) {
                alpnBootVersion = versionMap.get(javaVersion);
            } else {
                this.reportIncompatibleJava8(javaRuntimeVersion);
                alpnBootVersion = null;
            }
        } else if (javaRuntimeVersion != null && javaRuntimeVersion.contains("~deb")) {
            if (javaRuntimeVersion.equals("1.8.0_181-8u181-b13-1~deb9u1-b13")) {
                alpnBootVersion = versionMap.get(javaVersion);
            } else {
                this.reportIncompatibleJava8(javaRuntimeVersion);
                alpnBootVersion = null;
            }
        } else {
            alpnBootVersion = versionMap.get(javaVersion);
        }

        return alpnBootVersion;
    }

    private void reportIncompatibleJava8(String javaRuntimeVersion) {
        System.out.println(String.format("WARN: Incompatible java package %s is detected. Skip adding alpn-boot jar to java bootstrap classpath...", javaRuntimeVersion));
        System.out.println("WARN: Built-in TLS support won't work. Please use latest available Oracle jre 8 package in order to start with built-in TLS support...");
    }


    /**
     * Finds the key with the largest update number. Collections.max throws NoSuchElementException
     * when versionMap is empty.
     */
    static String getAlpnBootForLatestJre8() {
        String latestM = Collections.max(versionMap.keySet(), new Comparator<String>() {
            @Override
            public int compare(@NotNull String o1, @NotNull String o2) {
                return parseJavaUpdateNumber(o1) - parseJavaUpdateNumber(o2);
            }
        });

        return versionMap.get(latestM);
    }

    static int parseJavaUpdateNumber(@NotNull String o1) {
        // The regex turns "1.8.0_181" into "0181", which parses as 181. A key that does not reduce
        // to digits throws NumberFormatException.
        return Integer.parseInt(o1.replaceFirst("1.8.0_?", "0"));
    }

    private String buildJarName(String version) {
        return "alpn-boot-" + version + ".jar";
    }
}
