/*
 * Unit type whose only content is its label, which cjoin widens.
 */
package agt

import Syntax._

case class EUnitType(lbl:Interval) extends EType {
  override def toLatex: String = "\\Unit_{"+lbl.toLatex+"}"
  def pprint: String =  "Unit_"+lbl.pprint
  override def cjoin(o: Interval): EType = EUnitType(lbl.cjoin(o))
}
