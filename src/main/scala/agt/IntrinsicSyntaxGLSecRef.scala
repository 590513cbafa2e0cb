package agt

import agt.GLSecRefSyntax.{GLabel, GType}

object IntrinsicSyntaxGLSecRef {

  trait EType

  case class EBoolType(lbl : Interval) extends EType

  case class EIntType(lbl : Interval) extends EType

  case class EUnitType(lbl : Interval) extends EType

  case class EFuncType(dom : EType, cod : EType, lat : Interval, lbl : Interval) extends EType

  case class ERefType(ref : EType, lbl : Interval) extends EType

  case class Interval(lbl1 : Label,
                      lbl2 : Label) {
    def valid : Boolean = {
      lbl1 leq lbl2
    }
  }

  trait Evidence

  case class EvidenceType(l : EType, r : EType) extends Evidence

  case class EvidenceLabel(l : Interval, r : Interval) extends Evidence

  def triangle(l : Interval, m : Interval, r : Interval) : Evidence = {
    val check =
    !(l.lbl1 leq m.lbl2) &&
      (m.lbl1 leq r.lbl2) &&
      (l.lbl1 leq r.lbl2)

  if (check) throw new Exception()
    // The result keeps l's lower bound and r's upper bound, and narrows the other ends by meeting
    // all three uppers and joining all three lowers.
    val i1 = Interval(l.lbl1,l.lbl2 cmeet m.lbl2 cmeet r.lbl2)
    val i2 = Interval(l.lbl1 cjoin m.lbl1 cjoin r.lbl1, r.lbl2)
    // An empty interval, where the lower bound is not below the upper, means there is no evidence,
    // so it throws.
    if(i1.valid && i2.valid) EvidenceLabel(i1,i2) else throw new Exception()
  }

  /**
   * All three types need the same constructor; any mismatch throws.
   */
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

      case (EFuncType(l1,l2,ll,lr),EFuncType(m1,m2,lm,mr),EFuncType(r1,r2,rl,rr)) =>
        // domains and latent labels are combined right to left
        val EvidenceType(ev31,ev11) = triangle(r1,m1,l1)
        val EvidenceType(ev12,ev32) = triangle(l2,m2,r2)
        val EvidenceLabel(i1,i3) = triangle(lr,mr,rr)
        // The swapped order in the result means l's latent interval is i2 and r's is i4.
        val EvidenceLabel(i4,i2) = triangle(rl,lm,ll)
        EvidenceType(EFuncType(ev11,ev12,i1,i2),EFuncType(ev31,ev32,i3,i4))

      case (ERefType(l11,l12),ERefType(m1,m2),ERefType(r11,r12)) =>
        val EvidenceLabel(i1,i3) = triangle(l12,m2,r12)
        // Referenced types are met pairwise, l with m and m with r, not passed through triangle.
        val s1 = l11 meet m1
        val s3 = m1 meet r11
        EvidenceType(ERefType(s1,i1),ERefType(s3,i3))

      case _ => throw new Exception()

    }

  }

  case class CJoinLabelFunc(t1 : LabelFunction, t2 : LabelFunction) extends LabelFunction {
    def toLatex: String = t1.toLatex + " \\ljoin " + t2.toLatex
    def pprint: String = t1.pprint + " ⋁ " + t2.pprint
  }

  def gtype2UnitFunction(t : GType ) = UnitTypeFunc(t)

  def glabel2UnitFunction(t : GLabel ) = UnitLabelFunc(t)

}
