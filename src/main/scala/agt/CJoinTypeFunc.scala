/*
 * Represents the join of two type functions, where dom, cod and ref rebuild a join from both
 * operands' projections, and label and lat build a CJoinLabelFunc. toMeet maps both operands into
 * a MeetTypeFunc.
 */
package agt

import GLSecRefSyntax.GType
import agt.IntrinsicSyntaxGLSecRef.{CJoinLabelFunc, CMeetTypeFunc, MeetTypeFunc, TypeFunction}

case class CJoinTypeFunc(t1: TypeFunction, t2: TypeFunction) extends TypeFunction {
  /**
   * Inversion swaps the connective, giving a meet of the inverted operands, the dual of
   * CMeetTypeFunc.inv.
   */
  def inv: CMeetTypeFunc = CMeetTypeFunc(t1.inv, t2.inv)

  def toMeet: MeetTypeFunc = MeetTypeFunc(t1.toMeet, t2.toMeet)

  override def toLatex = t1.toLatex ++ " \\csubjoin " ++ t2.toLatex

  override def pprint: String = s"${t1.pprint} ⋁ ${t2.pprint}"

  /**
   * Only t1 supplies the base type, and t2's is not consulted.
   */
  override def baseType: GType = t1.baseType
  override def label = CJoinLabelFunc(t1.label, t2.label)
  override def dom: CJoinTypeFunc = CJoinTypeFunc(t1.dom, t2.dom)
  override def cod: CJoinTypeFunc = CJoinTypeFunc(t1.cod, t2.cod)
  override def lat: CJoinLabelFunc = CJoinLabelFunc(t1.lat, t2.lat)
  override def ref: CJoinTypeFunc = CJoinTypeFunc(t1.ref, t2.ref)
}
