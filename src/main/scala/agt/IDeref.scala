package agt

import agt.IntrinsicSyntaxGLSecRef._
import GLSecRefSyntax._

case class IDeref(pc: IPc, t: IntrinsicTerm, ev: Evidence, tpeAnn: GType) extends ISerious {
  // the annotation must be a reference type that the dereferenced term's type fits into
  val tpe: GType = tpeAnn match {
    case refType: RefType if t.tpe leq tpeAnn => refType.t
    case _ => throw new Syntax.TypeError(s"Error in ${pprint}: expected Ref type, found ${t.tpe.pprint}.")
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

  def pprint = s"!${t.pprint}"
  def toLatex(implicit o: IOptions) =
    attachType(s"(!^{${tpeAnn.toLatex}}${new EvidenceTerm(ev, t).toLatex(o)})")
  def duplicate: IDeref = copy()
}

object IDeref {
  /**
   * Evidence uses the operand type on both sides, and the annotation is that same operand type.
   */
  def apply(pc:IPc, t:IntrinsicTerm): IDeref = IDeref(pc, t, Interior(t.tpe, t.tpe), t.tpe)
}
