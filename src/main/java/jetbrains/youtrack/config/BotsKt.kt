/*
 * Lowercase name fragments for link-preview clients and search crawlers; the preview list also
 * holds the path /web/snippet.
 */
@file:JvmName("BotsKt")

package jetbrains.youtrack.config

val LINK_PREVIEWERS = arrayOf(
        "slackbot-linkexpanding",
        "facebookexternalhit",
        "twitterbot",
        "telegrambot",
        "skypeuripreview",
        "/web/snippet")

val SEARCH_BOTS = arrayOf(
        "googlebot",
        "yandexbot",
        "bingbot",
        "yahoo! slurp",
        "msnbot",
        "google search console"
)
