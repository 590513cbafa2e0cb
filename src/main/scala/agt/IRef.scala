/*
 * Builds a reference-allocation term. The companion apply derives evidence that the pc label flows
 * to the value's label, with the value's own type as annotation, and the class exposes the
 * reference's type, subterm, evidence and the judgments these must satisfy.
 */
package agt

import scala.language.implicitConversions

import agt.GLSecRefSyntax._
import agt.IntrinsicSyntaxGLSecRef._

object IRef {
 def apply(pc: IPc, t: IntrinsicTerm) = {
  val evl: Evidence =
   try {
    Interior(Leq(pc.lc, t.tpe.lbl))
   }
   catch {
    // Any failure to build the flow evidence is rethrown as a leak.
    case e: Throwable =>
     throw new Exception(s"Leak of information found: ${e.getMessage}")
   }
  val interior: Evidence = Interior(t.tpe, t.tpe)
  new IRef(pc, t, interior, t.tpe, evl)
 }

}

case class IRef(pc: IPc, t: IntrinsicTerm, ev: Evidence, tpeAnn: GType, evl: Evidence) extends ISerious {
  /**
   * The reference itself carries the bottom label.
   */
  val tpe = RefType(t.tpe, Bot())
  val lat = tpeAnn.lbl cmeet t.lat
  override val subTerms = Seq(t)

  override val evidences = Seq(ev)

  override val judgments = Seq(
    CSub(ev, t.tpe, tpeAnn),
    CLeq(evl, pc.lc, tpeAnn.lbl)
  )

  def pprint = "ref " + t.pprint
  def toLatex(implicit o: IOptions) = attachType(s"""(\\reff^{${tpeAnn.toLatex}} ${EvidenceTerm(ev, t).toLatex})""")
}
