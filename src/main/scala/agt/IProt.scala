package agt

import GLSecRefSyntax._
import IntrinsicSyntaxGLSecRef._

object IProt extends scala.runtime.AbstractFunction9[IPc, IntrinsicTerm, GLabel, Evidence, GLabel, GLabel, GType, Evidence, Evidence, IntrinsicSyntaxGLSecRef.IProt] with Serializable {
  final override def toString(): String = "IProt"
  def apply(pc:  IPc, t: IntrinsicTerm, l: GLabel, ev: Evidence, lc: GLabel, lbl: GLabel, tpeAnn: GType, evr: Evidence, evl: Evidence): IntrinsicSyntaxGLSecRef.IProt = new IntrinsicSyntaxGLSecRef.IProt(pc, t, l, ev, lc, lbl, tpeAnn, evr, evl)
  def unapply(prot: IntrinsicSyntaxGLSecRef.IProt): Option[(IPc, IntrinsicTerm, GLabel, Evidence, GLabel, GLabel, GType, Evidence, Evidence)] = 
    // A null IProt fails the match instead of throwing.
    if (prot eq null) 
      scala.None
    else 
      // Keep this order the same as apply's parameters, because the compiler cannot catch a swap
      // between fields of the same type (GLabel or Evidence).
      Some.apply[(IPc, IntrinsicTerm, GLabel, Evidence, GLabel, GLabel, GType, Evidence, Evidence)](scala.Tuple9.apply[IPc, IntrinsicTerm, GLabel, Evidence, GLabel, GLabel, GType, Evidence, Evidence](prot.pc, prot.t, prot.l, prot.ev, prot.lc, prot.lbl, prot.tpeAnn, prot.evr, prot.evl))
}
