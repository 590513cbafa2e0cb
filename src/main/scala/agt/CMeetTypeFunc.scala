/*
 * Meet of two type functions, the dual of CJoinTypeFunc: dom, cod and ref rebuild meets of both
 * operands' projections, and label and lat yield CMeetLabelFunc. inv turns it into a join of the
 * inverses.
 */
package agt

import agt.IntrinsicSyntaxGLSecRef.TypeFunction
import GLSecRefSyntax._
import IntrinsicSyntaxGLSecRef._

case class CMeetTypeFunc(t1: TypeFunction, t2: TypeFunction) extends TypeFunction {
  def inv: CJoinTypeFunc = CJoinTypeFunc(t1.inv, t2.inv)
  def toMeet: MeetTypeFunc = MeetTypeFunc(t1.toMeet, t2.toMeet)
  def toLatex: String = s"${t1.toLatex} \\csubmeet ${t2.toLatex}"
  def pprint: String = s"${t1.pprint} \u22c0 ${t2.pprint}"
  /**
   * Only t1 supplies the base type.
   */
  def baseType: GType = t1.baseType
  def label: CMeetLabelFunc = CMeetLabelFunc(t1.label, t2.label)
  def dom: CMeetTypeFunc = CMeetTypeFunc(t1.dom, t2.dom)
  def cod: CMeetTypeFunc = CMeetTypeFunc(t1.cod, t2.cod)
  def lat: CMeetLabelFunc = CMeetLabelFunc(t1.lat, t2.lat)
  def ref: CMeetTypeFunc = CMeetTypeFunc(t1.ref, t2.ref)
}
