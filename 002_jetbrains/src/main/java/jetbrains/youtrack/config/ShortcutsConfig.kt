package jetbrains.youtrack.config

import jetbrains.mps.webr.htmlComponent.runtime.IKeyStrokeMapping
import jetbrains.mps.webr.runtime.util.UserAgentUtil
import jetbrains.mps.webr.runtime.util.UserBrowser
import jetbrains.mps.webr.runtime.util.UserOS

// Returns the first mapping applicable to the given browser and OS
fun List<IKeyStrokeMapping>.firstApplicable(browser : UserBrowser = UserAgentUtil.getUserBrowser(),
                                            os : UserOS = UserAgentUtil.getUserOS()) = first { it.isApplicable(os, browser) }
