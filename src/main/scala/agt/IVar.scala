package agt

import IntrinsicSyntaxGLSecRef._
import GLSecRefSyntax._

case class IVar(pc: IPc, x: String, tpe: GType) extends ISerious {
  /**
   * Each instance gets its own new Top, whatever its pc or tpe.
   */
  val lat                           = new Top()
  override def pprint               = x.toString
  /**
   * The LaTeX form is the plain pprint name passed through attachType.
   */
  override def toLatex(implicit o: IOptions) =
    attachType(pprint)
}
