/*
 * Supplies the intrinsic-term syntax for the security-typed language with references. It
 * re-exports shared evidence, type and term definitions and declares the evidence,
 * judgment-function and value traits. The overloaded triangle combines three evidences into one.
 * The EType version matches three types of the same shape and sends each label position to the
 * Interval version, then rebuilds a pair of types. Implicit conversions lift gradual types and
 * labels into unit judgment functions.
 */
package agt

import scala.language.implicitConversions

import agt.GLSecRefSyntax.{GLabel, GType}

object IntrinsicSyntaxGLSecRef {

  export agt.{EType, EBoolType, EIntType, EUnitType, EFuncType, ERefType, Interval, EvidenceType, EvidenceLabel,
    IntrinsicTerm, IPc, IApp, IProt, CSub, CLeq, EvidenceTerm, Interior, Leq, Sub,
    UnitTypeFunc, UnitLabelFunc, CMeetTypeFunc, MeetTypeFunc, CJoinTypeFunc, CMeetLabelFunc, MeetLabelFunc}

  class IPc(val evr : Evidence, val lr : GLabel, val lc : GLabel)

  trait Evidence extends Highlighteable with Boxeable {
    def toLatex : String
    def cjoin(o : Evidence) : Evidence
    def trans(ev2 : Evidence) : Either[Evidence, IRuntimeException]
  }

  trait JudgmentFunction {
    def toLatex : String
    def pprint : String
  }

  trait LabelFunction extends JudgmentFunction

  trait TypeFunction extends JudgmentFunction {
    def inv : TypeFunction
    def toMeet : TypeFunction
    def baseType : GType
    def label : LabelFunction
    def dom : TypeFunction
    def cod : TypeFunction
    def lat : LabelFunction
    def ref : TypeFunction
  }

  trait Judgment

  trait IValue extends IntrinsicTerm {
    def duplicate : IValue
  }

  trait ISerious extends IntrinsicTerm

  /**
   * The left result keeps l's lower bound and meets all three upper bounds. The right result joins
   * all three lower bounds and keeps r's upper bound. Either result being invalid throws.
   */
  def triangle(l : Interval, m : Interval, r : Interval) : Evidence = {
    val check =
    !(l.lbl1 leq m.lbl2) &&
      (m.lbl1 leq r.lbl2) &&
      (l.lbl1 leq r.lbl2)

  if (check) throw new Exception()
    val i1 = Interval(l.lbl1,l.lbl2 cmeet m.lbl2 cmeet r.lbl2)
    val i2 = Interval(l.lbl1 cjoin m.lbl1 cjoin r.lbl1, r.lbl2)
    if(i1.valid && i2.valid) EvidenceLabel(i1,i2) else throw new Exception()
  }

  def triangle(l : EType, m : EType, r : EType) : Evidence = {
    (l,m,r) match {
      case (EBoolType(l),EBoolType(m),EBoolType(r)) =>
        val EvidenceLabel(i1,i3) = triangle(l,m,r)
        EvidenceType(EBoolType(i1),EBoolType(i3))

      case (EUnitType(l),EUnitType(m),EUnitType(r)) =>
        val EvidenceLabel(i1,i3) = triangle(l,m,r)
        EvidenceType(EUnitType(i1),EUnitType(i3))

      case (EIntType(l),EIntType(m),EIntType(r)) =>
        val EvidenceLabel(i1,i3) = triangle(l,m,r)
        EvidenceType(EIntType(i1),EIntType(i3))

      case (EFuncType(l1,l2,lr,ll),EFuncType(m1,m2,mr,lm),EFuncType(r1,r2,rr,rl)) =>
        // domains and latent labels are combined right to left
        val EvidenceType(ev31,ev11) = triangle(r1,m1,l1)
        val EvidenceType(ev12,ev32) = triangle(l2,m2,r2)
        val EvidenceLabel(i1,i3) = triangle(lr,mr,rr)
        val EvidenceLabel(i4,i2) = triangle(rl,lm,ll)
        EvidenceType(EFuncType(ev11,ev12,i1,i2),EFuncType(ev31,ev32,i3,i4))

      // Only the stored label goes through triangle. The content types are met pairwise: left with
      // middle gives s1, and middle with right gives s3.
      case (ERefType(l11,l12),ERefType(m1,m2),ERefType(r11,r12)) =>
        val EvidenceLabel(i1,i3) = triangle(l12,m2,r12)
        val s1 = l11 meet m1
        val s3 = m1 meet r11
        EvidenceType(ERefType(s1,i1),ERefType(s3,i3))

      // Mixed shapes, such as a bool with a function, throw.
      case _ => throw new Exception()

    }

  }

  case class CJoinLabelFunc(t1 : LabelFunction, t2 : LabelFunction) extends LabelFunction {
    def toLatex: String = t1.toLatex + " \\ljoin " + t2.toLatex
    def pprint: String = t1.pprint + " ⋁ " + t2.pprint
  }

  implicit def gtype2UnitFunction(t : GType ) : UnitTypeFunc = UnitTypeFunc(t)

  implicit def glabel2UnitFunction(t : GLabel ) : UnitLabelFunc = UnitLabelFunc(t)

}
