package agt

import GLSecRefSyntax._
import IntrinsicSyntaxGLSecRef._

object IIte {
  def apply(pc: IPc, t1: IntrinsicTerm, t2: IntrinsicTerm, t3: IntrinsicTerm): IIte = {
    // Both branches get evidence into this one join, and the guard gets evidence into a boolean at
    // its own label.
    val join = t2.tpe cjoin t3.tpe
    IIte(pc, t1, t2, t3,
      Interior(t1.tpe, BoolType(t1.tpe.lbl)),
      Interior(t2.tpe, join),
      Interior(t3.tpe, join),
      t1.tpe.lbl)
  }
}
