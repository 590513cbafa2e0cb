package agt

import IntrinsicSyntaxGLSecRef._

object IPc extends scala.runtime.AbstractFunction3[Evidence, GLSecRefSyntax.GLabel, GLSecRefSyntax.GLabel, IntrinsicSyntaxGLSecRef.IPc] with Serializable {
  final override def toString(): String = "IPc"
  def apply(evr: Evidence, lr: GLSecRefSyntax.GLabel, lc: GLSecRefSyntax.GLabel): IntrinsicSyntaxGLSecRef.IPc = new IntrinsicSyntaxGLSecRef.IPc(evr, lr, lc)
  def unapply(pc: IntrinsicSyntaxGLSecRef.IPc): Option[(Evidence, GLSecRefSyntax.GLabel, GLSecRefSyntax.GLabel)] = 
    // A null IPc fails the match instead of throwing.
    if (pc eq null)
      scala.None
    else 
      // Keep this order the same as apply's (evr, lr, lc), because a pattern binds its fields by
      // position.
      Some.apply[(Evidence, GLSecRefSyntax.GLabel, GLSecRefSyntax.GLabel)](scala.Tuple3.apply[Evidence, GLSecRefSyntax.GLabel, GLSecRefSyntax.GLabel](pc.evr, pc.lr, pc.lc))
}
