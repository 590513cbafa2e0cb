/*
 * Protection term that raises a subterm's type by label l and carries evidence for its checks.
 */
package agt

import GLSecRefSyntax._
import IntrinsicSyntaxGLSecRef._

 case class IProt(pc: IPc, t: IntrinsicTerm, l: GLabel,
   ev: Evidence,      // sub evidence
   lc: GLabel,
   lbl: GLabel,
   tpeAnn: GType,
   evr: Evidence,
   evl: Evidence)
 extends ISerious {
 // Result type is the subterm's type joined with l.
 val tpe: GType = t.tpe.cjoin(l)
 val lat = t.lat
 override val subTerms = Seq(t)
 override val evidences = Seq(ev, evl)

 // Checks that the subterm's type fits the annotation and that l flows to lbl.
 override val judgments = Seq(
 CSub(ev, t.tpe, tpeAnn),
   CLeq(evl, l, lbl),
   // evidence that pc joined with l flows to lc
   CLeq(evr, CJoinLabelFunc(pc.lr, l), lc))

 def pprint = s"prot_${l.pprint} ${t.pprint}"

 override def toLatex(implicit o: IOptions) = attachType(s"(\\prot{${evl.toLatex + l.toLatex}}{${lbl.toLatex}}{${tpeAnn.toLatex}}{${EvidenceTerm(ev, t).toLatex}}{${lc.toLatex}}{${evr.toLatex}})")
}
