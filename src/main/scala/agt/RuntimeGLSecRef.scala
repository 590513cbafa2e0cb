package agt

import agt.IntrinsicSyntaxGLSecRef._

object RuntimeGLSecRef {

  type OpName = String
  type OpHandler = (IValue, IValue, IValue) => IResult

  type TapeLoc = Int

  type IResult = Either[IntrinsicTerm, IRuntimeException]

  /**
   * The values bound to variables, as an explicit substitution keeps them and a closure captures them.
   */
  case class Env[T <: Syntax.Term](m: Map[T, IValue] = Map[T, IValue]()) {
    def pprint: String = m.map((x, v) => s"${x.pprint} \u21a6 ${v.pprint}").mkString("[", ", ", "]")
    def toLatex(implicit o: IOptions): String = m.map((x, v) => s"${x.pprint} \\mapsto ${v.toLatex}").mkString("[", ", ", "]")
  }

  /**
   * Records every variable met, binders included, each mapped to true. The map acts as a set, so
   * merging with ++ loses no entry.
   */
  def parseFV(t: IntrinsicTerm, m: Map[IVar, Boolean] = Map()): Map[IVar, Boolean] = t match {
    case x: IVar =>
      m + (x -> true)
    case ILambda(_, x, t, _) =>
      parseFV(t, m + (x -> true))
    case c: IClosure =>
      parseFV(c.t, m + (c.x -> true))
    case IAdd(_, t1, t2, _, _, _, _) =>
      parseFV(t1, m) ++ parseFV(t2, m)
    case IBoolOp(_, t1, t2, _, _, _, _, _) =>
      parseFV(t1, m) ++ parseFV(t2, m)
    case IApp(_, t1, t2, _, _, _, _) =>
      parseFV(t1, m) ++ parseFV(t2, m)
    case IIte(_, t1, t2, t3, _, _, _, _) =>
      parseFV(t1, m) ++ parseFV(t2, m) ++ parseFV(t3, m)
    case IAsc(_, e, _, _) =>
      parseFV(e, m)
    case IRef(_, t, _, _, _) =>
      parseFV(t, m)
    case IDeref(_, t, _, _) =>
      parseFV(t, m)
    case IAssign(_, t1, t2, _, _, _, _) =>
      parseFV(t1, m) ++ parseFV(t2, m)
    // a protected term starts again from an empty map
    case IProt(_, t, _, _, _, _, _, _, _) =>
      parseFV(t)
    // Any other term adds no variable.
    case _ => m
  }

  def subst(t: IntrinsicTerm, target: IVar, v: IValue): IntrinsicTerm = t match {
    // Each matching occurrence gets its own v.duplicate rather than v itself.
    case x: IVar if x.x == target.x => v.duplicate
    // A lambda that rebinds the target shadows it, so its body is left as is.
    case ILambda(_, x, _, _) if x.x == target.x => t
    case l@ILambda(_, _, t, _) => l.copy(t = subst(t, target, v))
    case a@IAdd(_, t1, t2, _, _, _, _) => a.copy(t1 = subst(t1, target, v), t2 = subst(t2, target, v))
    case b@IBoolOp(_, t1, t2, _, _, _, _, _) => b.copy(t1 = subst(t1, target, v), t2 = subst(t2, target, v))
    case a@IApp(_, t1, t2, _, _, _, _) => a.copy(t1 = subst(t1, target, v), t2 = subst(t2, target, v))
    case i@IIte(_, t1, t2, t3, _, _, _, _) => i.copy(t1 = subst(t1, target, v), t2 = subst(t2, target, v), t3 = subst(t3, target, v))
    case a@IAsc(_, e, _, _) => a.copy(e = subst(e, target, v))
    case r@IRef(_, t, _, _, _) => r.copy(t = subst(t, target, v))
    case d@IDeref(_, t, _, _) => d.copy(t = subst(t, target, v))
    case a@IAssign(_, t1, t2, _, _, _, _) => a.copy(t1 = subst(t1, target, v), t2 = subst(t2, target, v))
    case p@IProt(_, t, _, _, _, _, _, _, _) => p.copy(t = subst(t, target, v))
    // Closures, literals and locations land here unchanged, so substitution never enters a closure
    // body.
    case _ => t
  }

  /**
   * There is no wildcard case, so any term type not listed throws MatchError.
   */
  def withPc(s: IntrinsicTerm, pc: IPc, substitutionMode: SubstitutionModel.Value): IntrinsicTerm = s match {
    case t: IVar => t.copy(pc)
    // Lambdas and protected terms take the new pc only on themselves; their bodies keep their own
    // pc.
    case t: ILambda => t.copy(pc)
    case t@IAdd(_, t1, t2, _, _, _, _) => t.copy(pc, withPc(t1,pc, substitutionMode), withPc(t2,pc, substitutionMode))
    case t@IBoolOp(_, t1, t2, _, _, _, _, _) => t.copy(pc, withPc(t1,pc, substitutionMode), withPc(t2,pc, substitutionMode))
    case t@IApp(_, t1, t2, _, _, _, _) => t.copy(pc, withPc(t1,pc, substitutionMode), withPc(t2,pc, substitutionMode))
    case t@IIte(_, t1, t2, t3, _, _, _, _) => t.copy(pc, withPc(t1,pc, substitutionMode), withPc(t2,pc, substitutionMode), withPc(t3,pc, substitutionMode))
    case t@IAsc(_, e, _, _) => t.copy(pc = pc, e = withPc(e,pc, substitutionMode))
    case t@IRef(_, e, _, _, _) => t.copy(pc, withPc(e,pc, substitutionMode))
    case t@IDeref(_, e, _, _) => t.copy(pc, withPc(e,pc, substitutionMode))
    case t@IAssign(_, t1, t2, _, _, _, _) => t.copy(pc, withPc(t1,pc, substitutionMode), withPc(t2,pc, substitutionMode))
    case t: IProt => t.copy(pc)
    case t: INumber => t.copy(pc)
    case t: IBool => t.copy(pc)
    case t: IUnit => t.copy(pc)
    // Only closures also take the substitution mode.
    case t: IClosure => t.copy(pc = pc)(substitutionMode)
    case t: ILoc => t
  }

}
