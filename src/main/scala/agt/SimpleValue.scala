package agt

import GLSecRefSyntax.{given, _}
import IntrinsicSyntaxGLSecRef.IValue

trait SimpleValue extends IValue:
  val lbl: GLabel
  def cjoin(lbl2: GLabel): SimpleValue
  /** Appends this value's label to the given LaTeX string as a subscript */
  protected def attachLabel(s: String): String =
    // Braces keep the whole label LaTeX inside one subscript: "3" becomes "3_{" + label + "}".
    s"${s}_{${lbl.toLatex}}"
end SimpleValue
