/*
 * Wraps a Boolean with a pc and a label, and builds its BoolType from that same label.
 */
package agt

import GLSecRefSyntax._
import IntrinsicSyntaxGLSecRef._

case class IBool(pc: IPc,
                 b: Boolean,
                 lbl: GLabel) extends SimpleValue {
  val tpe = BoolType(lbl)
  val lat = Top()
  def pprint = b.toString
  override def toLatex(implicit o:IOptions) =
    attachType(attachLabel("\\"+pprint))
  def duplicate = copy()
  /**
   * Returns a copy whose label is lbl cjoin lbl2, leaving pc and b unchanged.
   */
  def cjoin(lbl2 : GLabel): SimpleValue = copy(lbl = lbl cjoin lbl2)
}
