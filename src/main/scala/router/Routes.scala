/*
 * Dispatches the page, the two JSON endpoints for elaborating and reducing, and static files to
 * controller actions; when the prod query value is absent, the page gets 1.
 */
package router

import javax.inject.Inject

import controllers.{ApplicationController, Assets}
import play.api.routing.Router
import play.api.routing.SimpleRouter
import play.api.routing.sird._

/**
 * The application's routes (Play's default router class name).
 */
class Routes @Inject()(application: ApplicationController, assets: Assets) extends SimpleRouter {
  override def routes: Router.Routes = {
    case GET(p"/" ? q_o"prod=${int(prod)}") => application.index(prod.getOrElse(1))
    case POST(p"/intrinsify") => application.intrinsify
    case POST(p"/reduce") => application.reduce
    case GET(p"/assets/$file*") => assets.versioned("/public", file)
  }
}
