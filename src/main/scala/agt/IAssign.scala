/*
 * Builds an assignment term t1 := t2 over a reference. The companion derives three evidences from
 * the operand types and the pc, using t1's own type as the annotation. The case class exposes
 * these evidences with their matching judgments and yields a unit type with a bottom label.
 */
package agt

import scala.language.implicitConversions

import agt.GLSecRefSyntax._
import agt.IntrinsicSyntaxGLSecRef._
import Syntax._

object IAssign{
    def apply(pc : IPc, t1 : IntrinsicTerm, t2 : IntrinsicTerm): IAssign = {
      val evl = Interior(Leq(CJoinLabelFunc(pc.lc, t1.tpe.lbl),t1.tpe.ref.lbl))
      val ev1 = Interior(t1.tpe,t1.tpe)
      val ev2 = Interior(t2.tpe,t1.tpe.ref)
      IAssign(pc,t1,t2,ev1,ev2,t1.tpe,evl)
    }
  }

// Assignment
case class IAssign(override val pc: IPc, t1: IntrinsicTerm, t2: IntrinsicTerm,
  ev1: Evidence, ev2: Evidence, tpeAnn: GType, evl: Evidence) extends
    ISerious {

  def pprint: String = t1.pprint + ":=" + t2.pprint

  /**
   * This is evaluated on construction, so building the term throws a TypeError when t1's type is
   * neither a reference nor a hole.
   */
  val tpe: UnitType =
    t1.tpe match {
      case RefType(_, _) => UnitType(Bot())
      case HoleType(_) => UnitType(Bot())
      case _ => throw TypeError(s"Error in ${this.pprint}: expected Ref type, found ${t1.tpe.pprint}.")
    }

  /**
   * Meet of both operands' labels and the label stored inside the reference type.
   */
  val lat: GLabel = (t1.lat cmeet t2.lat) cmeet t1.tpe.ref.lbl
  override val subTerms: Seq[IntrinsicTerm] = Seq(t1, t2)
  override val evidences: Seq[Evidence] = Seq(ev1, ev2, evl)
  override val judgments: Seq[CJudgment] = Seq(
      CSub(ev1, t1.tpe, tpeAnn),
      CSub(ev2, t2.tpe, tpeAnn.ref),
      // The pc joined with the annotation's label must be below the reference's label.
      CLeq(evl, CJoinLabelFunc(pc.lc, tpeAnn.lbl), tpeAnn.ref.lbl))

  def toLatex(implicit o: IOptions): String =
    attachType({
      s"(${EvidenceTerm(ev1, t1).toLatex}:=${EvidenceTerm(ev2, t2).toLatex})"
    })
}
