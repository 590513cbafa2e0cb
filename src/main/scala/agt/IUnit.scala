/*
 * Represents the unit value, holding a pc and a label; its type is the unit type over that label,
 * and cjoin joins another label into it.
 */
package agt

import scala.language.implicitConversions

import GLSecRefSyntax._
import IntrinsicSyntaxGLSecRef._

case class IUnit(pc: IPc, val lbl: GLabel) extends SimpleValue {
  val tpe = UnitType(lbl)
  val lat = Top()

  def pprint = "vunit"
  def toLatex(implicit o: IOptions) = attachType(attachLabel(s"\\${pprint}"))
  override def duplicate = IUnit(pc, lbl)
  /**
   * Returns a copy with the same pc and only the label replaced by the join of both labels.
   */
  def cjoin(lbl2: GLabel): SimpleValue =
    copy(lbl = lbl cjoin lbl2)
}
