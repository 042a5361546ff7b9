/*
 * Turns the path of a deep link into a map of string arguments. parseDeepLink picks one branch by
 * path prefix and fills keys such as argument, customer, title, catalog, date and goto. Any
 * trailing pages or articles segment goes to handlePublicationSuffix, which adds page or article
 * to the same map. A path that matches no prefix yields an empty map.
 */
package com.velrotor.reader.parsers

import java.net.URLDecoder

fun parseDeepLink(path: String): Map<String, String> {
    val arguments: HashMap<String, String> = hashMapOf()
    // Branches are tried in order and only the first matching prefix applies; LATEST, CONTROL and
    // SEARCH have no trailing slash, so they also match longer paths such as /latest/x.
    when {
        path.startsWith(LATEST) -> {
            arguments["argument"] = "open"
        }
        path.startsWith(TITLES) -> {
            // Example: /titles/abc/news/publications/123/pages/4 gives customer abc, title
            // abc/news, remainder /publications/123/pages/4, catalog 123 and page 4.
            val parts = path.removePrefix(TITLES)
            val customer = parts.substringBefore("/")
            val session = parts.removePrefix("$customer/").substringBefore("/")
            arguments["customer"] = customer
            arguments["title"] = "$customer/$session"
            val remainder = parts.removePrefix("$customer/$session")
            when {
                remainder.startsWith(PUBLICATIONS) -> {
                    val suffix = remainder.removePrefix(PUBLICATIONS)
                    // A bare /publications/ with nothing after it sets no argument key, so only
                    // customer and title are returned.
                    if (suffix.isNotEmpty()) {
                        arguments["argument"] = "open"
                        // limit = 2 keeps everything after the first slash together, so
                        // 123/pages/4 splits into 123 and pages/4.
                        val split = suffix.split("/", limit = 2)
                        if (split.isNotEmpty()) {
                            arguments["catalog"] = split[0]
                        }
                        if (split.size > 1) {
                            handlePublicationSuffix(split[1], arguments)
                        }
                    }
                }
                remainder.startsWith(DATES) -> {
                    val suffix = remainder.removePrefix(DATES)
                    if (suffix.isNotEmpty()) {
                        arguments["argument"] = "open"
                        val split = suffix.split("/", limit = 2)
                        if (split.isNotEmpty()) {
                            arguments["date"] = split[0]
                        }
                        if (split.size > 1) {
                            handlePublicationSuffix(split[1], arguments)
                        }
                    }
                }
                // Unlike the publications and dates branches, open is set even with no suffix;
                // /latest/articles/7 also yields article 7.
                remainder.startsWith(LATEST) -> {
                    arguments["argument"] = "open"
                    val suffix = remainder.removePrefix(LATEST).removePrefix("/")
                    if (suffix.isNotEmpty()) {
                        handlePublicationSuffix(suffix, arguments)
                    }
                }
                remainder.startsWith(SEARCH) -> {
                    arguments["argument"] = "search"
                }
                else -> {
                    // Any other remainder, including an empty one, makes the title itself be
                    // shown.
                    arguments["argument"] = "show"
                }
            }
        }
        path.startsWith(CONTROL) -> {
            arguments["argument"] = "control"
            val suffix = path.removePrefix(CONTROL)
            if (suffix.startsWith(GOTO)) {
                // The goto value is percent-decoded as UTF-8, so %2Fhome becomes /home; a
                // malformed escape makes URLDecoder throw IllegalArgumentException out of this
                // function.
                val goto = URLDecoder.decode(suffix.removePrefix(GOTO), "UTF-8")
                arguments["goto"] = goto
            }
        }
        path.startsWith(SEARCH) -> {
            arguments["argument"] = "search"
        }
    }
    return arguments
}

/**
 * Only pages or articles as the first segment adds a key, and with limit 2 the value keeps later
 * slashes: pages/4/x gives page 4/x, and a lone articles adds an empty article value.
 */
private fun handlePublicationSuffix(suffix: String, arguments: HashMap<String, String>) {
    val splitSuffix = suffix.split("/", limit = 2)
    if (splitSuffix.size > 1) {
        when {
            splitSuffix[0] == PAGES -> {
                arguments["page"] = splitSuffix[1]
            }
            splitSuffix[0] == ARTICLES -> {
                arguments["article"] = splitSuffix[1]
            }
        }
    } else if (splitSuffix.isNotEmpty() && splitSuffix[0] == ARTICLES) {
        arguments["article"] = ""
    }
}

/**
 * The trailing slash on TITLES, PUBLICATIONS, DATES and GOTO is removed along with the prefix,
 * which leaves the next segment bare for splitting.
 */
private const val LATEST = "/latest"
private const val TITLES = "/titles/"
private const val PUBLICATIONS = "/publications/"
private const val DATES = "/dates/"
private const val CONTROL = "/control"
private const val GOTO = "/goto/"
private const val SEARCH = "/search"
private const val ARTICLES = "articles"
private const val PAGES = "pages"
