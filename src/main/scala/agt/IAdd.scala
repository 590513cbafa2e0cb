package agt

import GLSecRefSyntax.*
import IntrinsicSyntaxGLSecRef.*
import agt.IntrinsifyGLsecRef.ITypeError

object IAdd:
  // Evidences are the interiors between the operand types and Int at the operands' labels
  def apply(pc:IPc, t1:IntrinsicTerm, t2:IntrinsicTerm): IAdd = 
    // Each operand's evidence relates its type to Int at that operand's own label, so only the
    // base type is coerced.
    val interior1 = Interior(t1.tpe, IntType(t1.tpe.lbl))
    val interior2 = Interior(t2.tpe, IntType(t2.tpe.lbl))
    new IAdd(pc, t1, t2, interior1, interior2, t1.tpe.lbl, t2.tpe.lbl)
end IAdd

case class IAdd(pc: IPc, t1: IntrinsicTerm, t2: IntrinsicTerm,
                ev1: Evidence, ev2: Evidence,
                lbl1: GLabel, lbl2: GLabel) extends ISerious {
  /**
   * Declared before tpe because Scala initializes vals in order; tpe reads lbl, so moving this
   * below would leave it null.
   */
  val lbl: GLabel = lbl1 cjoin lbl2  // join of lbl1 and lbl2

  // Check t1:⟨lbl1,lbl1⟩int
  if (!(t1.tpe leq IntType(lbl1)))
    // Construction aborts here, so an IAdd exists only when both subterms already check as ints.
    throw new ITypeError(t1, t1.tpe, IntType(lbl1))

  // Check t2:⟨lbl2,lbl2⟩int
  if (!(t2.tpe leq IntType(lbl2)))
    throw new ITypeError(t2, t2.tpe, IntType(lbl2))

  // _:⟨lbl,lbl⟩int
  override val tpe: IntType = IntType(lbl)

  // latent label is the meet of both subterms' latent labels
  override val lat: GLabel = t1.lat cmeet t2.lat

  override val subTerms: Seq[IntrinsicTerm] = Seq(t1, t2)
  override val evidences: Seq[Evidence] = Seq(ev1, ev2)
  /**
   * Each judgment uses its subterm's own label, not lbl1 or lbl2.
   */
  override val judgments: Seq[CSub] =
    Seq(CSub(ev1, t1.tpe, IntType(t1.tpe.lbl)),
        CSub(ev2, t2.tpe, IntType(t2.tpe.lbl))
        )

  override def pprint: String = t1.pprint + " + " + t2.pprint

  override def toLatex(implicit o: IOptions): String = attachType(s"(${EvidenceTerm(ev1, t1).toLatex(o)} + ${EvidenceTerm(ev2, t2).toLatex(o)})")
}
