package agt

import IntrinsicSyntaxGLSecRef._
import GLSecRefSyntax._

object IBoolOp {
  def apply(pc: IPc, t1: IntrinsicTerm, t2: IntrinsicTerm, op: String): IBoolOp = {
    // Evidence pairs each operand's type with a boolean type carrying that operand's label.
    val e1 = Interior(t1.tpe, BoolType(t1.tpe.lbl))
    val e2 = Interior(t2.tpe, BoolType(t2.tpe.lbl))
    new IBoolOp(pc, t1, t2, op, e1, e2, t1.tpe.lbl, t2.tpe.lbl)
  }
}
