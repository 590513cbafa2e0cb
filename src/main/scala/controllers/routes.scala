package controllers

import play.api.mvc.Call

/**
 * The reverse routes the page uses.
 */
object routes {
  object Assets {
    def versioned(file: String): Call = Call("GET", "/assets/" + file)
  }
}
