/*
 * Intrinsic hole term: hole type, Top lattice value, printed as empty brackets.
 */
package agt

import GLSecRefSyntax._
import IntrinsicSyntaxGLSecRef._

case class IHole(pc: IPc) extends IntrinsicTerm {
  val tpe: HoleType = HoleType()
  val lat: Top = Top()
  def pprint = s"[]"
  def toLatex(implicit o: IOptions) = s"[]"
}
