package agt

import GLSecRefSyntax._
import IntrinsicSyntaxGLSecRef._

case class IDeref(pc: IPc, t: IntrinsicTerm, ev: Evidence, tpeAnn: GType) extends ISerious {
  // the annotation must be a reference type that the dereferenced term's type fits into
  val tpe: GType = tpeAnn match {
    case refType: RefType if t.tpe leq tpeAnn => refType.t
    case _ => throw new Syntax.TypeError(s"Error in ${pprint()}: expected Ref type, found ${t.tpe.pprint()}.")
  }
  /**
   * The result keeps the dereferenced term's label, not a label taken from the annotation.
   */
  val lat: GLabel = t.lat
  override val subTerms: Seq[IntrinsicTerm] = Seq(t)
  override val evidences: Seq[Evidence] = Seq(ev)
  /**
   * The evidence must justify the same t.tpe-into-tpeAnn fit that tpe checks.
   */
  override val judgments: Seq[CSub] = Seq(new CSub(ev, t.tpe, tpeAnn))

  def pprint() = s"!${t.pprint()}"
  def toLatex(o: IOptions) =
    attachType(s"(!^{${tpeAnn.toLatex}}${new EvidenceTerm(ev, t).toLatex(o)})", o = o)
}
