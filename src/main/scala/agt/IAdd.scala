package agt

import GLSecRefSyntax.*

import IntrinsicSyntaxGLSecRef.*

object IAdd:
  // Evidences are the interiors between the operand types and Int at the operands' labels
  def apply(pc:IPc, t1:IntrinsicTerm, t2:IntrinsicTerm): IAdd = 
    // Each operand's evidence relates its type to Int at that operand's own label, so only the
    // base type is coerced.
    val interior1 = Interior(t1.tpe, IntType(t1.tpe.lbl))
    val interior2 = Interior(t2.tpe, IntType(t2.tpe.lbl))
    new IAdd(pc, t1, t2, interior1, interior2, t1.tpe.lbl, t2.tpe.lbl)

  def apply(pc:IPc, t1:IntrinsicTerm, t2:IntrinsicTerm, ev1:Evidence, ev2:Evidence, lbl1:GLabel, lbl2:GLabel): IAdd = 
    new IAdd(pc, t1, t2, ev1, ev2, lbl1, lbl2)
end IAdd
