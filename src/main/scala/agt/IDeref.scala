package agt

import agt.IntrinsicSyntaxGLSecRef._
import GLSecRefSyntax._

case class IDeref(pc:IPc, t:IntrinsicTerm, ev:Evidence, tpeAnn:GType) extends IntrinsicTerm {
  val lat: GLabel = t.lat
  val tpe: GType = tpeAnn
  val subTerms: Seq[IntrinsicTerm] = Seq(t)
  def pprint: String = s"(! ${t.pprint})"
  def toLatex(implicit o: IOptions): String = s"(! ${t.toLatex})"
  def duplicate: IDeref = copy()
  def cjoin(lbl: GLabel): IntrinsicTerm = copy(pc=pc cjoin lbl, t=t cjoin lbl)
}

object IDeref {
  /**
   * Evidence uses the operand type on both sides, and the result type is that same operand type.
   */
  def apply(pc:IPc, t:IntrinsicTerm): IDeref = IDeref(pc, t, Interior(t.tpe, t.tpe), t.tpe)
}
