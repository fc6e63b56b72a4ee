/*
 * Each portal mode pairs its display text with separate login addresses for the online and local
 * server, and urlFor picks one of the two for a given ServerEnvironment.
 */
package com.example

enum class PortalMode(
    val title: String,
    val shortName: String,
    val subtitle: String,
    val onlineUrl: String,
    val localUrl: String
) {
    ADMIN(
        title = "Admin Portal",
        shortName = "Admin",
        subtitle = "Central TMS Administration & System Hub",
        onlineUrl = "https://portal-online.example/login?role=admin",
        localUrl = "https://portal-local.example"
    ),
    CALL_TEAM(
        title = "Call Team Portal",
        shortName = "Call Team",
        subtitle = "Ring & Competition Call System Station",
        onlineUrl = "https://portal-online.example/login?role=call",
        localUrl = "https://portal-local.example/competition-call/call/login.php"
    );

    fun urlFor(environment: ServerEnvironment): String {
        // The when has no else branch, so a new ServerEnvironment constant breaks compilation here
        // until it is given an address.
        return when (environment) {
            ServerEnvironment.ONLINE -> onlineUrl
            ServerEnvironment.LOCAL -> localUrl
        }
    }
}
