/*
 * Pairs two type functions as a meet, and each projection applies pointwise to both sides to give
 * another meet.
 */
package agt

import GLSecRefSyntax._
import IntrinsicSyntaxGLSecRef._

case class MeetTypeFunc(t1: TypeFunction, t2: TypeFunction) extends TypeFunction:

  /**
   * Inversion and conversion to a meet return this value unchanged.
   */
  def inv: MeetTypeFunc = this
  def toMeet: MeetTypeFunc = this
  override def toLatex: String = s"${t1.toLatex} \\meet ${t2.toLatex}"
  def pprint: String = s"${t1.pprint} \u2293 ${t2.pprint}"

  /**
   * Only t1 supplies the base type, and t2's base type is ignored.
   */
  def baseType: GType = t1.baseType
  def label: MeetLabelFunc = MeetLabelFunc(t1.label, t2.label)
  def dom: MeetTypeFunc = MeetTypeFunc(t1.dom, t2.dom)
  def cod: MeetTypeFunc = MeetTypeFunc(t1.cod, t2.cod)
  def lat: MeetLabelFunc = MeetLabelFunc(t1.lat, t2.lat)
  def ref: MeetTypeFunc = MeetTypeFunc(t1.ref, t2.ref)

end MeetTypeFunc
