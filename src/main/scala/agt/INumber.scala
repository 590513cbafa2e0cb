/*
 * An integer runtime value carrying a gradual label, typed as IntType of that same label.
 */
package agt

import GLSecRefSyntax._
import IntrinsicSyntaxGLSecRef._

case class INumber(pc: IPc, v: Int, lbl: GLabel) extends SimpleValue {
  def pprint = v.toString
  def toLatex(implicit o: IOptions) = attachType(attachLabel(pprint))
  def duplicate = this.copy()
  /**
   * Joining changes only the label and keeps the integer.
   */
  def cjoin(lbl2: GLabel): SimpleValue = this.copy(lbl = lbl.cjoin(lbl2))

  val tpe = IntType(lbl)
  val lat = new Top
}
