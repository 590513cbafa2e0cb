package agt

import IntrinsicSyntaxGLSecRef.*

case class EvidenceTerm(e: Evidence, t: IntrinsicTerm):
  // A boxed evidence draws a red frame around the whole evidence term
  def toLatex(implicit o:IOptions) =
    if e.boxed == 1 then 
      // e.toLatex draws its own red frame when boxed is 1, so it is unboxed while the shared frame
      // is drawn.
      e.unboxLevel; t.unboxLevel
      val htext = e.toLatex + " " + t.toLatex(o) 
      val s = s"\\bbox[1px,border:2px solid red]{${htext}}"
      e.boxLevel; t.boxLevel
      s
    else e.toLatex + " " + t.toLatex(o)
end EvidenceTerm
