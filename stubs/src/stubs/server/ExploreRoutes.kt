// Stands for the app config server's list of default sites for the discover page: the rule
// sources of the sites the stand-in serves pages for (stubs/data/rulesite.json).
package stubs.server

import java.io.File

object ExploreRoutes {
    val routes = listOf(
        Route("cfg.readerhub.example", "/bs/sources.json") { Reply(200, File("stubs/data/rulesite.json").readBytes()) },
    )
}
