package agt

import GLSecRefSyntax.{FuncType, GLabel, GType}
import agt.IntrinsicSyntaxGLSecRef.{CJoinLabelFunc, Evidence, IApp, IPc, ISerious, Interior, IntrinsicTerm, Leq, glabel2UnitFunction, gtype2UnitFunction}
import agt.IntrinsifyGLsecRef.ITypeError

object IApp {
  def apply(pc: IPc, t1: IntrinsicTerm, t2: IntrinsicTerm): IApp = {
    // Compute the expected function type and the evidences for t1, t2 and the latent effect
    val funtype = FuncType(t1.tpe.dom, t1.tpe.cod, t1.tpe.lab, t1.tpe.latent)
    val ev1: Evidence = Interior(t1.tpe, funtype)
    val ev2: Evidence = Interior(t2.tpe, funtype.dom)
    // Evidence that pc joined with the function's label stays within its latent label.
    val evl: Evidence = Interior(Leq(CJoinLabelFunc(pc.lc, funtype.lbl), funtype.lat))

    new IApp(pc, t1, t2, ev1, ev2, funtype, evl)
  }
}

case class IApp(pc: IPc, t1: IntrinsicTerm, t2: IntrinsicTerm, ev1: Evidence, ev2: Evidence, tpeAnn: GType, evl: Evidence) extends ISerious {
  // Check t2 against the domain of the annotation
  if (!(t2.tpe leq tpeAnn.dom)) throw ITypeError(t2, t2.tpe, tpeAnn.dom)

  // The result is the codomain, raised by the function's own label.
  val tpe: GType = tpeAnn.cod cjoin tpeAnn.lab
  // Calling the function performs its latent effects too.
  val lat: GLabel = t1.lat cmeet t2.lat cmeet tpeAnn.latent
  override val subTerms = Seq(t1, t2)
  override val evidences = Seq(ev1, ev2, evl)
  override val judgments = Seq(
    CSub(ev1, t1.tpe, tpeAnn),
    CSub(ev2, t2.tpe, tpeAnn.dom),
    CLeq(evl, CJoinLabelFunc(pc.lc, tpeAnn.lab), tpeAnn.latent))

  def pprint = s"${t1.pprint} ${t2.pprint}"
  def toLatex(implicit o: IOptions) =
    attachType(s"(${EvidenceTerm(ev1, t1).toLatex}${if (o.hideTypes) "" else s" @^{${tpeAnn.toLatex}} "}${EvidenceTerm(ev2, t2).toLatex})")
}
