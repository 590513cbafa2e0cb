/*
 * Serves the web front end: it renders the index page and exposes two JSON endpoints. Each
 * endpoint parses a submitted program and elaborates it into an intrinsic term in one of two
 * languages. It then either renders that term with its derivation tree or runs it through a step
 * reducer. Both endpoints share the Program reader and the JSON writers declared at the top. They
 * answer body validation failures with 400, but parse, elaboration and runtime failures with 200
 * and status KO.
 */
package controllers

import agt.GLSecRefSyntax.GLabel
import agt._
import javax.inject._
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._
import play.api.libs.json.util.LazyHelper
import play.api.mvc._

@Singleton
class ApplicationController @Inject()(cc: ControllerComponents) extends AbstractController(cc) {

  /**
   * programReads reads every field as required, so these defaults only apply when a Program is
   * built in Scala. A JSON body missing any key is rejected.
   */
  case class Program(lang: Int = 2, program: String, substitutionMode: Int = 1, hideTypes: Boolean = false, hideEvidences: Boolean = false, pc: String = "L", fromStep: Int = 0)
  implicit val programReads: Reads[Program] = (
    (JsPath \ "lang").read[Int] and
    (JsPath \ "program").read[String] and
    (JsPath \ "substitutionMode").read[Int] and
    (JsPath \ "hideTypes").read[Boolean] and
    (JsPath \ "hideEvidences").read[Boolean] and
    (JsPath \ "pc").read[String] and
    (JsPath \ "fromStep").read[Int]
  )(Program.apply _)

  /**
   * A judgment is serialised as an object with the single key judgment.
   */
  implicit val judgmentWrites : OWrites[JudgmentSimple] =
    (JsPath \ "judgment").write[String].contramap(_.judgment)

  // recursive writer: subtrees are written with the same writer
  implicit val derivationTreeWrites : OWrites[DerivationTreeSimpleRep] = new LazyHelper[OWrites, DerivationTreeSimpleRep] {
    // The lazy val lets the writer refer to itself. lazyWrite takes its argument by name, so
    // lazyStuff is read only when a subtree is written, not while it is still being initialised.
    override lazy val lazyStuff: OWrites[DerivationTreeSimpleRep] = (
      (JsPath \ "term").write[String] and
        (JsPath \ "subtrees").lazyWrite(Writes.list[DerivationTreeSimpleRep](lazyStuff)) and
        (JsPath \ "judgments").write[Seq[JudgmentSimple]]
    )((t: DerivationTreeSimpleRep) => (t.term, t.subtrees, t.judgments))
  }.lazyStuff

  /**
   * Maps the client's pc code to a security label. Callers fall back to Bot for codes not listed,
   * so "X" yields Bot().
   */
  val pcs: Map[String, GLabel] = Map("L" -> GLSecRefSyntax.Low(), "H" -> GLSecRefSyntax.High(), "B" -> GLSecRefSyntax.Bot(), "T" -> GLSecRefSyntax.Top(), "?" -> GLSecRefSyntax.Unknown())

  /**
   * A reduction configuration is written as its derivation tree plus the env and store strings.
   */
  implicit val confWrites : OWrites[IConfLatex] = (
      (JsPath \ "tree").write[DerivationTreeSimpleRep] and
        (JsPath \ "env").write[String] and
        (JsPath \ "store").write[String]
    )((c: IConfLatex) => (c.tree, c.env, c.store))

  def index(prod: Int) = Action { implicit request: Request[AnyContent] =>
    Ok(views.html.index(prod))
  }

  def intrinsify = Action(parse.json) { implicit request: Request[JsValue] =>
    request.body.validate[Program].fold(
      errors => {
        // A body that does not match Program gets a 400 with Play's per-field error JSON under
        // message.
        BadRequest(Json.obj("status" ->"KO", "message" -> JsError.toJson(errors)))
      },
      f => {
        // A typed λ is swapped for the parser's lambda symbol before parsing.
        Parser.parse(f.program.replace("λ", Syntax.lambdaS)) match {
          case Right(term) =>
            try {
              implicit val o = IOptions(f.hideTypes, f.hideEvidences)
              // lang 1 selects Intrinsify. Any other value, including the default 2, selects the
              // GLSecRef elaboration under the chosen pc.
              val iterm = if (f.lang == 1) Intrinsify.apply(term) else IntrinsifyGLsecRef(pcs.getOrElse(f.pc, GLSecRefSyntax.Bot()), term)
              val latex = iterm.toLatex
              val tree = iterm.derivationTreeRaw
              Ok(Json.obj(
                "status" -> "OK",
                "program" -> f.program,
                "intrinsicTerm" -> latex,
                "tree" -> Json.toJson(tree)
              ))
            } catch {
              case e: Intrinsify.VariableNotFoundException =>
                Ok(Json.obj(
                  "status" -> "KO",
                  "error" -> e.getMessage
                ))
              case e: Syntax.TypeError =>
                Ok(Json.obj(
                  "status" -> "KO",
                  "error" -> e.getMessage
                ))
              // All three handlers build the same response; this last case also catches any other
              // throwable.
              case e =>
                Ok(Json.obj(
                  "status" -> "KO",
                  "error" -> e.getMessage
                ))
            }
          case Left(error) =>
            Ok(Json.obj(
              "status" -> "KO",
              "error" -> s"Parse error: $error"
            ))
        }
      }
    )
  }

  def reduce = Action(parse.json) { implicit request: Request[JsValue] =>
    request.body.validate[Program].fold(
      errors => {
        BadRequest(Json.obj("status" ->"KO", "message" -> JsError.toJson(errors)))
      },
      f => {
        Parser.parse(f.program.replace("λ", Syntax.lambdaS)) match {
          case Right(term) =>
            try {
              implicit val o = IOptions(f.hideTypes, f.hideEvidences)
              val reducer =
                if (f.lang == 1)
                  // The reducer starts counting from fromStep rather than zero.
                  agt.Runtime.Reducer(Intrinsify.apply(term), step = f.fromStep)(SubstitutionModel.apply(f.substitutionMode), o)
                else
                  agt.RuntimeGLSecRef.Reducer(
                    IntrinsifyGLsecRef(pcs.getOrElse(f.pc, GLSecRefSyntax.Bot()), term),
                    step = f.fromStep
                  )(SubstitutionModel.apply(f.substitutionMode), o)
              val r = reducer.reduce()
              // Configurations before fromStep are dropped, so fromStep 3 omits the first three.
              // error carries a message only when r.r is a Right.
              Ok(Json.obj(
                  "status" -> "OK",
                  "program" -> f.program,
                  "confs" -> Json.toJson(r.configurations.drop(f.fromStep)),
                  "error" -> Json.toJson(r.r match {
                    case Left(_) => None
                    case Right(e) => Some(e.getMessage)
                  }),
                  "finished" -> Json.toJson(r.finished),
                  "step" -> Json.toJson(r.step)
              ))
            } catch {
              // Elaboration failures (an unbound variable, a type error) are reported like /intrinsify's.
              case e =>
                Ok(Json.obj(
                  "status" -> "KO",
                  "error" -> e.getMessage
                ))
            }
          case Left(error) =>
            // Unlike /intrinsify, this parse error is returned as plain text rather than a JSON
            // object.
            Ok("Parse error: " + error)
        }
      }
    )
  }

}
