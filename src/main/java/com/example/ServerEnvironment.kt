/*
 * Enumerates the two server environments, each with a display title, short name, host name and
 * description.
 */
package com.example

enum class ServerEnvironment(
    val title: String,
    val shortName: String,
    val host: String,
    val description: String
) {
    /**
     * ONLINE is the default selectedEnvironment in PortalUiState.
     */
    ONLINE(
        title = "Online Server",
        shortName = "Online",
        host = "portal-online.example",
        description = "Cloud online tournament server"
    ),
    LOCAL(
        title = "Local Server",
        shortName = "Local",
        host = "portal-local.example",
        description = "On-site local event server"
    )
}
