package agt

import GLSecRefSyntax._

import IntrinsicSyntaxGLSecRef._

object IBool {
  def apply(pc: IPc, b: Boolean, lbl: GLabel) = new IBool(pc, b, lbl)
  def unapply(x: IBool): Option[(IPc, Boolean, GLabel)] =
    // A null IBool gives None instead of throwing NullPointerException.
    if (x == null) None else Some((
      x.pc, x.b, x.lbl))
}
