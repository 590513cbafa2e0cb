/*
 * Models a lambda term over a typed variable and body, with plain-text and LaTeX printing.
 */
package agt

import GLSecRefSyntax._
import IntrinsicSyntaxGLSecRef._
import Syntax.lambdaS

  case class ILambda(
    pc: IPc, 
    x: IVar, 
    t: IntrinsicTerm, 
    lbl: GLabel) 
  extends ISerious
{  val lat = new Top()
  val blat = t.lat
  // The body's lat, not this term's own Top, becomes the function type's fourth component.
  val tpe = FuncType(x.tpe, t.tpe, lbl, blat)
  override val subTerms = Seq(t)
  def pprint = s"(${lambdaS}${x.pprint}. ${t.pprint})"
  def toLatex(implicit o : IOptions) : String = 
    attachType(s"(\\lambda ${x.toLatex(o)}. ${t.toLatex(o)})")
}
