package agt

import GLSecRefSyntax._
import IntrinsicSyntaxGLSecRef._

object IBool {
  def apply(pc: IPc, b: Boolean, lbl: GLabel) = new IBool(pc, b, lbl)
  def unapply(x: IBool): Option[(IPc, Boolean, GLabel)] =
    // A null IBool gives None instead of throwing NullPointerException.
    if (x == null) None else Some((
      x.pc, x.b, x.lbl))
}

case class IBool(pc: IPc,
                 b: Boolean,
                 lbl: GLabel) extends SimpleValue {
  type valueType = Boolean
  val tpe = BoolType(lbl)
  val lat = Top()
  def pprint = b.toString
  override def toLatex(implicit o:IOptions) =
    // Renders as a LaTeX command, e.g. \true or \false.
    attachType(attachLabel("\\"+pprint))
  def duplicate = copy()
  /**
   * Only the label changes; value and pc stay.
   */
  def cjoin(lbl2 : GLabel): SimpleValue = copy(lbl = lbl cjoin lbl2)
}
