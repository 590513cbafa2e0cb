/*
 * Builds the initial evidence for a subtyping (Sub) or label-ordering (Leq) judgment. It recurses
 * on the shape of the two types and turns labels into Interval pairs through bounds. Each type
 * case wraps the label evidence in matching evidence types. Any mismatch or invalid interval
 * throws an Error.
 */
package agt


object Interior {
  import GLSecRefSyntax._

  import IntrinsicSyntaxGLSecRef._


  def bounds(f : LabelFunction) : Interval = {
    f match  {
      // An Unknown label widens to the full range Bot to Top, while any other label becomes a
      // one-point interval.
      case UnitLabelFunc(Unknown()) => Interval(Bot(), Top())
      case UnitLabelFunc(l) => Interval(l, l)
      case CJoinLabelFunc(t1, t2) =>
        bounds(t1) cjoin bounds(t2)
      case CMeetLabelFunc(t1, t2) =>
        bounds(t1) cmeet bounds(t2)
      case MeetLabelFunc(t1, t2) =>
        bounds(t1) meet bounds(t2)
    }
  }

  def apply(t1 : GType, t2 : GType) : Evidence = apply(Sub(t1, t2))
  /** Computes the initial evidence for a subtyping or label ordering judgment **/
  def apply(j : Judgment): Evidence = j match {

    case Sub(g1, g2) => (g1.baseType, g2.baseType) match {

      case (BoolType(_), BoolType(_)) =>
        val EvidenceLabel(i1, i2) = apply(Leq(g1.label, g2.label))
        EvidenceType(EBoolType(i1), EBoolType(i2))

      case (UnitType(_), UnitType(_)) =>
        val EvidenceLabel(i1, i2) = apply(Leq(g1.label, g2.label))
        EvidenceType(EUnitType(i1), EUnitType(i2))

      case (IntType(_), IntType(_)) =>
        val EvidenceLabel(i1, i2) = apply(Leq(g1.label, g2.label))
        EvidenceType(EIntType(i1), EIntType(i2))

      case (_: FuncType, _: FuncType) =>

        // Domains are compared in reverse, so the pair comes back as (g2 side, g1 side) and is
        // bound in that order.
        val EvidenceType(ev21, ev11) = apply(Sub(g2.dom.inv, g1.dom.inv))
        val EvidenceType(ev12, ev22) = apply(Sub(g1.cod, g2.cod))

        val EvidenceLabel(i11, i12) = apply(Leq(g1.label, g2.label))
        // The lat labels are also ordered in reverse, so the g2 result comes first.
        val EvidenceLabel(i22, i21) = apply(Leq(g2.lat, g1.lat))

        val e1 = EFuncType(ev11,ev12,i11,i21)
        val e2 = EFuncType(ev21,ev22,i12,i22)

        EvidenceType(e1, e2)

      case (_: RefType, _: RefType) =>

        val EvidenceLabel(i11, i21) = apply(Leq(g1.label, g2.label))

        // Checking the reference types in both directions and meeting the results for each side
        // keeps reference evidence invariant.
        val EvidenceType(e1, e2) = apply(Sub(g1.ref.toMeet, g2.ref.toMeet))
        val EvidenceType(e4, e3) = apply(Sub(g2.ref.toMeet, g1.ref.toMeet))

        EvidenceType(ERefType(e1 meet e3, i11), ERefType(e2 meet e4, i21))

      case _ =>
        throw new Error("I can't calculate the interior between %s and %s".format(g1.pprint, g2.pprint));
    }

    case Leq(f1, f2) =>
      val Interval(l1, l2) = bounds(f1)
      val Interval(l3, l4) = bounds(f2)
      // i1 keeps f1's lower bound and caps its upper bound by f2's upper. i2 keeps f2's upper
      // bound and raises its lower bound by f1's lower.
      val i1 = Interval(l1, l2 cmeet l4)
      val i2 = Interval(l1 cjoin l3, l4)
      if(i1.valid && i2.valid) EvidenceLabel(i1, i2)
      else throw new Error("I can't calculate the interior between %s and %s".format(f1.pprint, f2.pprint));
  }

}
