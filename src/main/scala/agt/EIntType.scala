/*
 * Integer type labelled by an Interval, rendered as LaTeX or plain text; cjoin returns a new type.
 */
package agt

import agt.IntrinsicSyntaxGLSecRef._

case class EIntType(lbl:Interval) extends EType {
  override def toLatex: String = "\\Int_{" + lbl.toLatex + "}"
  override def pprint: String = "Int_" + lbl.pprint

  override def cjoin(o: Interval): EType = EIntType(lbl cjoin o)
}
