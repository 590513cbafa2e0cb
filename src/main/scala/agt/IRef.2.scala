package agt

import scala.language.implicitConversions

import GLSecRefSyntax._
import IntrinsicSyntaxGLSecRef._

case class IRef(pc: IPc, t: IntrinsicTerm, ev: Evidence, tpeAnn: GType, evl: Evidence) extends ISerious {
  val tpe = RefType(t.tpe, Bot())
  val lat = tpeAnn.lbl cmeet t.lat
  val subTerms = Seq(t)

  val evidences = Seq(ev)

  /**
   * ev must justify t's type against the annotation, and evl the pc's lower bound against its
   * label.
   */
  val judgments = Seq(
    CSub(ev, t.tpe, tpeAnn),
    CLeq(evl, pc.lc, tpeAnn.lbl)
  )

  def pprint = "ref " + t.pprint + ""
  def toLatex()(implicit o: IOptions) = attachType(s"""(\\reff^{${tpeAnn.toLatex}} ${EvidenceTerm(ev, t).toLatex})""")
}
