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

 case class IProt(pc: IPc, t: IntrinsicTerm, l: GLabel,
   ev: Evidence,      // sub evidence
   lc: GLabel,
   lbl: GLabel,
   tpeAnn: GType,
   evr: Evidence,
   evl: Evidence)
 extends ISerious {
 // The result is the term's type joined with l, carrying the protection label.
 val tpe: GType = t.tpe.cjoin(l)
 val lat = t.lat
 override val subTerms = Seq(t)
 override val evidences = Seq(ev, evl)

 // Each judgment pairs one evidence with the relation it must justify.
 override val judgments = Seq(
 CSub(ev, t.tpe, tpeAnn),
   CLeq(evl, l, lbl),
   // evidence that pc joined with l flows to lc
   CLeq(evr, CJoinLabelFunc(pc.lr, l), lc))

 def pprint = s"prot_${l.pprint} ${t.pprint}"

 override def toLatex(implicit o: IOptions) = attachType(s"(\\prot{${evl.toLatex + l.toLatex}}{${lbl.toLatex}}{${tpeAnn.toLatex}}{${EvidenceTerm(ev, t).toLatex}}{${lc.toLatex}}{${evr.toLatex}})")
}
