/*
 * Wraps one GLabel as a label function and delegates both renderings to it.
 */
package agt

import GLSecRefSyntax._
import IntrinsicSyntaxGLSecRef._

case class UnitLabelFunc(t: GLabel) extends LabelFunction:
  override def toLatex: String = t.toLatex
  def pprint: String = t.pprint
end UnitLabelFunc
