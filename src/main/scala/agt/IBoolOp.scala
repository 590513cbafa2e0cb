/*
 * Builds a typed binary boolean term: the companion derives each operand's evidence from that
 * operand's own type, and the class checks both operands, joins their labels into the result type,
 * and prints the term as text or LaTeX.
 */
package agt

import IntrinsicSyntaxGLSecRef._
import GLSecRefSyntax._
import agt.IntrinsifyGLsecRef.ITypeError

object IBoolOp {
  def apply(pc: IPc, t1: IntrinsicTerm, t2: IntrinsicTerm, op: String): IBoolOp = {
    val e1 = Interior(t1.tpe, BoolType(t1.tpe.lbl))
    val e2 = Interior(t2.tpe, BoolType(t2.tpe.lbl))
    new IBoolOp(pc, t1, t2, op, e1, e2, t1.tpe.lbl, t2.tpe.lbl)
  }
}

case class IBoolOp(pc: IPc, t1: IntrinsicTerm, t2: IntrinsicTerm, op: String,
                   ev1: Evidence, ev2 : Evidence, lbl1: GLabel, lbl2: GLabel) extends ISerious {
  val lbl = lbl1 cjoin lbl2
  // Throws ITypeError while the term is being constructed, so an operand whose type fails this
  // check never yields a term.
  if (!(t1.tpe leq BoolType(lbl1))) throw ITypeError(t1, t1.tpe, BoolType(lbl1))
  if (!(t2.tpe leq BoolType(lbl2))) throw ITypeError(t2, t2.tpe, BoolType(lbl2))
  override val tpe = BoolType(lbl)
  override val lat = t1.lat cmeet t2.lat
  override val subTerms = Seq(t1, t2)
  override val evidences = Seq(ev1, ev2)
  override val judgments = Seq(CSub(ev1, t1.tpe, BoolType(t1.tpe.lbl)), CSub(ev2, t2.tpe, BoolType(t2.tpe.lbl)))

  override def pprint: String = t1.pprint + " " + op + " " + t2.pprint

  def opToLatex(op: String): String =
    op match {
      // Only && and || get LaTeX symbols; any other operator string is printed as written.
      case "&&" => raw"\wedge"
      case "||" => raw"\vee"
      case _ => op
    }

  override def toLatex(implicit o: IOptions): String = attachType(
    "(" + EvidenceTerm(ev1, t1).toLatex + " " + opToLatex(op) + " " + EvidenceTerm(ev2, t2).toLatex + ")")
}
