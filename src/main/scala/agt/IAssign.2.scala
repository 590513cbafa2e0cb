package agt

import Syntax._
import GLSecRefSyntax._

import IntrinsicSyntaxGLSecRef._

// Assignment
case class IAssign(override val pc: IPc, t1: IntrinsicTerm, t2: IntrinsicTerm,
  ev1: Evidence, ev2: Evidence, tpeAnn: GType, evl: Evidence) extends
    ISerious {

  def pprint: String = t1.pprint + ":=" + t2.pprint

  /**
   * Evaluated on construction, so a target that is neither a Ref nor a Hole type throws TypeError.
   */
  val tpe: UnitType =
    t1.tpe match {
      case RefType(_, _) => UnitType(Bot())
      case HoleType(_) => UnitType(Bot())
      case _ => throw TypeError(s"Error in ${this.pprint}: expected Ref type, found ${t1.tpe.pprint}.")
    }

  /**
   * Meet of both operand labels with the label inside the target's reference type.
   */
  val lat: GLabel = (t1.lat cmeet t2.lat) cmeet t1.tpe.ref.lbl
  val subTerms: Seq[IntrinsicTerm] = Seq(t1, t2)
  val judgments: Seq[Product] = Seq(
      CSub(ev1, t1.tpe, tpeAnn),
      CSub(ev2, t2.tpe, tpeAnn.ref),
      // The pc joined with the annotation's label must be below the reference's label.
      CLeq(evl, CJoinLabelFunc(pc.lc, tpeAnn.lbl), tpeAnn.ref.lbl))

  def toLatex(implicit o: IOptions): String =
    attachType({
      s"(${EvidenceTerm(ev1, t1).toLatex}:=${EvidenceTerm(ev2, t2).toLatex})"
    })
}
