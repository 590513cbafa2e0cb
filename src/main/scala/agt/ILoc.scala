/*
 * Run-time location value whose static type is a reference type built from its type and label
 * field, rendered by its name string.
 */
package agt

import GLSecRefSyntax._
import IntrinsicSyntaxGLSecRef._

/** Run-time locations.
  */
  case class ILoc(
    pc : IPc,
    l : String,
    t : GType, 
    lbl : GLabel)
  extends SimpleValue
{  val tpe = RefType(t, lbl)
  val lat = new Top()
  def pprint = l.toString
  def toLatex(implicit o : IOptions) : String = 
    attachType(attachLabel(s"{${pprint}}"), t)
  def duplicate : ILoc = this.copy()
  override def cjoin(lbl2 : GLabel) : SimpleValue =
    // Only the label is raised by the join; the other fields stay unchanged.
    this.copy(lbl = lbl.cjoin(lbl2))
}
