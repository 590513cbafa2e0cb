/*
 * Meet of two label functions, printed with \lmeet in LaTeX and ⋀ in plain text.
 */
package agt

import agt.IntrinsicSyntaxGLSecRef.LabelFunction

case class CMeetLabelFunc(t1: LabelFunction, t2: LabelFunction) extends LabelFunction {
  override def toLatex = t1.toLatex ++ " \\lmeet " ++ t2.toLatex

  override def pprint: String = s"${t1.pprint} ⋀ ${t2.pprint}"
}
