package agt

import agt.GLSecRefSyntax._
import agt.IntrinsicSyntaxGLSecRef._

object IRef {
 def apply(pc: IPc, t: IntrinsicTerm) = {
  implicit val evl: Evidence =
   try {
    // Failure means pc.lc cannot flow to the term's label, reported as a leak.
    Interior(Leq(pc.lc, t.tpe.lbl))
   }
   catch {
    case e: Throwable =>
     throw new Exception(s"Leak of information found: ${e.getMessage}")
   }
  implicit val interior: Evidence = Interior(t.tpe, t.tpe)
  new IRef(pc, t, interior, t.tpe, evl)
 }

}
