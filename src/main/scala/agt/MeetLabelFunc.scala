/*
 * Pairs two label functions as a meet, printed with \meet in LaTeX and ⊓ as text.
 */
package agt

import IntrinsicSyntaxGLSecRef._

case class MeetLabelFunc(t1: LabelFunction, t2: LabelFunction) extends LabelFunction:
  override def toLatex: String = s"${t1.toLatex} \\meet ${t2.toLatex}"
  def pprint: String = s"${t1.pprint} \u2293 ${t2.pprint}"
end MeetLabelFunc
