/*
 * Evidence as a pair of label intervals. toLatex renders it with optional highlighting and a red
 * box. cjoin joins two evidences pairwise, and trans composes them.
 */
package agt

import Syntax._
import IntrinsicSyntaxGLSecRef._

case class EvidenceLabel(l:Interval,r:Interval) extends Evidence with Highlighteable with Boxeable  {
  override def toLatex: String = {
    val text = "\\langle"+l.toLatex+","+r.toLatex+"\\rangle"
    val htext = if (highlight == 1) s"\\highlight{$text}" else text
    if (boxed == 1) s"\\bbox[1px,border:2px solid red]{$htext}" else htext
  }
  override def cjoin(o: Evidence): Evidence = 
    o match 
      case EvidenceLabel(l2,r2) => EvidenceLabel(l.cjoin(l2),r.cjoin(r2))
      case _ => throw Exception(s"can't calculate the join between these two evidences:"+this.toLatex + " and  " + o.toLatex)

  // Consistent transitivity; any failure while combining the intervals yields a runtime error
  override def trans(ev2: Evidence): Either[Evidence, IRuntimeException] = 
    val errorMsg = f"I can't calculate consistent trasitivity between \\($toLatex\\) and \\(${ev2.toLatex}\\)"
    ev2 match 
      case EvidenceLabel(l2,r2) => 
          try
            // The inner intervals r and l2 are met first, then triangle combines that result with
            // the outer bounds l and r2.
            Left(triangle(l,r.meet(l2),r2))
          catch
            // This catch-all also catches failures thrown by meet or triangle, turning them into a
            // Right error value.
            case _ =>  Right(IRuntimeException(errorMsg))
      case _ => Right(IRuntimeException(errorMsg))
}
