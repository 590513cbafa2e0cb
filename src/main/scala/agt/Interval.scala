package agt

import IntrinsicSyntaxGLSecRef.Interval

object Interval {
  def apply(lbl1 : GLSecRefSyntax.GLabel, lbl2 : GLSecRefSyntax.GLabel) : Interval =
    new Interval(lbl1, lbl2)
  def unapply(x : Interval) : Option[(GLSecRefSyntax.GLabel, GLSecRefSyntax.GLabel)] =
    // Null yields None, so matching a null Interval fails with a MatchError.
    if (x eq null) None else Some((x.lbl1, x.lbl2))
}
