/*
 * Drives the Play application through its routes: the page and its assets, and the /intrinsify and
 * /reduce JSON endpoints for both languages. It checks OK and KO statuses, parse errors, a missing
 * field, and the hideTypes option.
 */
package controllers

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.Application
import play.api.inject.guice.GuiceApplicationBuilder
import play.api.libs.json._
import play.api.mvc.Result
import play.api.test.FakeRequest
import play.api.test.Helpers._

import scala.concurrent.Future

object ApplicationControllerTest {
  /**
   * Built lazily, once, and shared by all tests.
   */
  lazy val app: Application = new GuiceApplicationBuilder().build()
}

class ApplicationControllerTest {
  import ApplicationControllerTest.app

  /**
   * lang 1 selects the union language and 2 the security one, as the samples below show.
   */
  def body(lang: Int, program: String, hideTypes: Boolean = false, mode: Int = 1): JsObject = Json.obj(
    "lang" -> lang, "program" -> program, "substitutionMode" -> mode, "hideTypes" -> hideTypes,
    "hideEvidences" -> false, "pc" -> "L", "fromStep" -> 0)

  def post(path: String, json: JsValue): Future[Result] = route(app, FakeRequest(POST, path).withJsonBody(json)).get

  @Test def servesThePageAndItsAssets(): Unit = {
    val page = route(app, FakeRequest(GET, "/")).get
    assertEquals(OK, status(page))
    assertTrue(contentAsString(page).contains("/assets/javascripts/app.js"))
    for (asset <- Seq("javascripts/app.js", "stylesheets/flexboxgrid.min.css"))
      assertEquals(OK, status(route(app, FakeRequest(GET, "/assets/" + asset)).get), asset)
  }

  @Test def intrinsifiesBothLanguagesAndReportsWhatFails(): Unit = {
    for ((lang, program) <- Seq(2 -> "(@x: Int_L. x + 1_L)_L 2_L", 1 -> "(@x: Int + Bool. x) true")) {
      val json = contentAsJson(post("/intrinsify", body(lang, program)))
      assertEquals("OK", (json \ "status").as[String], program)
      assertTrue((json \ "intrinsicTerm").as[String].nonEmpty)
      assertEquals(2, (json \ "tree" \ "subtrees").as[JsArray].value.size)
    }
    val leak = contentAsJson(post("/intrinsify", body(2, "(@x: Int_L. x)_L 1_H")))
    assertEquals("KO", (leak \ "status").as[String])
    assertTrue((contentAsJson(post("/intrinsify", body(2, "1 +"))) \ "error").as[String].startsWith("Parse error: "))
    // Removing the pc field makes the request malformed, and it is answered with 400.
    assertEquals(BAD_REQUEST, status(post("/intrinsify", body(2, "1_L") - "pc")))
  }

  @Test def reducesBothLanguagesStepByStep(): Unit = {
    for ((lang, program) <- Seq(2 -> "(@r: Ref_L Int_L. !r)_L (ref 5_L)", 1 -> "(@x: ?. x + 1) 2")) {
      val json = contentAsJson(post("/reduce", body(lang, program)))
      assertEquals("OK", (json \ "status").as[String])
      assertEquals(JsNull, (json \ "error").get)
      assertTrue((json \ "finished").as[Boolean])
      // confs holds one more entry than step, because the finished run also logs its last
      // configuration.
      assertEquals((json \ "step").as[Int] + 1, (json \ "confs").as[JsArray].value.size)
    }
    val leak = contentAsJson(post("/reduce", body(2, "(@x: Int_L. x)_L (1_H :: Int_?)")))
    assertTrue((leak \ "error").as[String].nonEmpty)
    // An unbound variable and an ill-typed argument are both reported with status KO.
    for ((lang, program) <- Seq(2 -> "(@x: Int_L. y)_L 1_L", 1 -> "(@x: Int. x) true"))
      assertEquals("KO", (contentAsJson(post("/reduce", body(lang, program))) \ "status").as[String], program)
    def firstTerm(hideTypes: Boolean) =
      (contentAsJson(post("/reduce", body(1, "(@x: ?. x + 1) 2", hideTypes))) \ "confs" \ 0 \ "tree" \ "term").as[String]
    // Type-highlighting markup appears only when types are not hidden.
    assertTrue(firstTerm(false).contains("highlightType"))
    assertFalse(firstTerm(true).contains("highlightType"))
  }
}
