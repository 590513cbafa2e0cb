/*
 * Runs an elaborated union-language term by giving StackReducer its value test, the subterms to
 * evaluate first, and one-step reductions. A value may sit under one ascription carrying evidence:
 * raw strips it, evOf composes its evidence with that of the place it fills, and ascribe wraps a
 * result again only when its type differs. In implicit mode, variables go away by substitution
 * with an empty environment; in explicit mode, they are resolved through environments that
 * closures capture. A failed evidence composition throws through combine, and StackReducer turns
 * that exception into an error result.
 */
package agt

import agt.GSyntax.GType
import agt.IntrinsicSyntax._
import agt.StackReducer.combine

/**
 * Reduces intrinsic terms of the gradual-union language step by step, on the machine the security
 * language's reducer runs on.
 */
object Runtime {

  type Env[T <: Syntax.Term] = agt.Env[T, IValue]

  type Store = Env[ILoc]

  // the simple value under a value's ascription
  def raw(v: IntrinsicTerm): SimpleValue = v match {
    // Peels one ascription; a bare simple value is returned as it is.
    case IAsc(u: SimpleValue, _, _) => u
    case u: SimpleValue => u
  }

  // the evidence of value v, combined with ev, the evidence of the place it stands in
  def evOf(v: IntrinsicTerm, ev: Evidence): Evidence = v match {
    // The composition can fail, and combine then throws, which ends the run.
    case IAsc(_, _, e) => combine(e.trans(ev))
    case _ => ev
  }

  // e ascribed to tpe unless that is already its type
  def ascribe(e: IntrinsicTerm, tpe: GType, ev: Evidence): IntrinsicTerm = if (e.tpe == tpe) e else IAsc(e, tpe, ev)

  // Each occurrence of target gets its own copy of v; a lambda that rebinds target shadows it.
  def subst(t: IntrinsicTerm, target: IVar, v: IValue): IntrinsicTerm = {
    def s(t: IntrinsicTerm) = subst(t, target, v)
    t match {
      // duplicate gives each occurrence its own copy of the value.
      case x: IVar if x.x == target.x => v.duplicate
      case l: ILambda if l.x.x == target.x => l
      case l: ILambda => l.copy(t = s(l.t))
      case a: IAdd => a.copy(t1 = s(a.t1), t2 = s(a.t2))
      case i: IIte => i.copy(t1 = s(i.t1), t2 = s(i.t2), t3 = s(i.t3))
      case a: IApp => a.copy(t1 = s(a.t1), t2 = s(a.t2))
      case a: IAsc => a.copy(e = s(a.e))
      case r: IRef => r.copy(t = s(r.t))
      case d: IDeref => d.copy(t = s(d.t))
      case a: IAssign => a.copy(t1 = s(a.t1), t2 = s(a.t2))
      case _ => t
    }
  }

  class Reducer(term: IntrinsicTerm, step: Int = 0)
               (implicit substitutionMode: SubstitutionModel.Value = SubstitutionModel.Implicit, options: IOptions = IOptions())
    extends StackReducer[IntrinsicTerm, Env[IVar], Store](term, step, agt.Env(), agt.Env())(substitutionMode, options) {

    /**
     * A value is a simple value, either bare or under exactly one ascription; a doubly ascribed
     * value is still reduced by the IAsc case of contract.
     */
    def isValue(t: IntrinsicTerm): Boolean = t match {
      case _: SimpleValue => true
      case IAsc(_: SimpleValue, _, _) => true
      case _ => false
    }

    def parts(t: IntrinsicTerm): (Seq[IntrinsicTerm], Seq[IntrinsicTerm] => IntrinsicTerm) = t match {
      case a: IAdd => (Seq(a.t1, a.t2), s => a.copy(t1 = s(0), t2 = s(1)))
      case a: IApp => (Seq(a.t1, a.t2), s => a.copy(t1 = s(0), t2 = s(1)))
      // Only an if's condition is evaluated first, so a branch runs only after contract has chosen
      // it.
      case i: IIte => (Seq(i.t1), s => i.copy(t1 = s(0)))
      case a: IAsc => (Seq(a.e), s => a.copy(e = s(0)))
      case r: IRef => (Seq(r.t), s => r.copy(t = s(0)))
      case d: IDeref => (Seq(d.t), s => d.copy(t = s(0)))
      case a: IAssign => (Seq(a.t1, a.t2), s => a.copy(t1 = s(0), t2 = s(1)))
      // Variables and lambdas list no parts, so split returns None and contract reduces them
      // directly.
      case _ => (Nil, _ => t)
    }

    def hole(t: IntrinsicTerm): IntrinsicTerm = IHole()
    def envLatex(env: Env[IVar]): String = env.toLatex
    def storeLatex(mu: Store): String = mu.toLatex

    def contract(t: IntrinsicTerm, env: Env[IVar], mu: Store): (List[IContext], Store) = {
      def here(r: IntrinsicTerm) = (List(IContext(r, env)), mu)
      t match {
        // A variable reaches here only in explicit mode, since implicit substitution removes it
        // from the body first; the bound value is duplicated for each use.
        case x: IVar => here(env.lookup(x).getOrElse(throw new IRuntimeException(s"Unbound variable ${x.pprint}")).duplicate)
        // In implicit mode the closure captures an empty environment, because substitution will
        // carry the argument into its body.
        case ILambda(x, b) => here(IClosure(x, b, if (substitutionMode == SubstitutionModel.Explicit) env else agt.Env())(substitutionMode))
        case IAdd(v1, v2, ev1, ev2) =>
          // These results are discarded: the calls only make combine throw when an operand's
          // evidence can't meet Int, as with true bound to x in (@x: ?. x + 1) true.
          evOf(v1, ev1)
          evOf(v2, ev2)
          here(INumber(raw(v1).asInstanceOf[INumber].v + raw(v2).asInstanceOf[INumber].v))
        case i@IIte(v, t2, t3, ev1, ev2, ev3) =>
          evOf(v, ev1)
          here(if (raw(v).asInstanceOf[IBool].b) ascribe(t2, i.tpe, ev2) else ascribe(t3, i.tpe, ev3))
        case a@IApp(v1, v2, ev1, ev2, _) =>
          val e1 = evOf(v1, ev1)
          val c = raw(v1).asInstanceOf[IClosure]
          // The argument's evidence is composed with the domain of the function's evidence, and
          // the argument is ascribed to the parameter type when that type differs.
          val arg = ascribe(raw(v2), c.x.tpe, combine(evOf(v2, ev2).trans(e1.invdom))).asInstanceOf[IValue]
          val inside =
            if (substitutionMode == SubstitutionModel.Explicit) IContext(c.t, c.env.extend(c.x, arg))
            else IContext(subst(c.t, c.x, arg), agt.Env())
          // the body's value is ascribed to the application's type
          (inside :: (if (c.t.tpe == a.tpe) Nil else List(IContext(IAsc(IHole(), a.tpe, e1.invcod), env))), mu)
        // Collapses an ascribed value into a single ascription over the raw value, composing both
        // evidences.
        case IAsc(v, tpe, ev) => here(ascribe(raw(v), tpe, evOf(v, ev)))
        case IRef(v, ev, tpeAnn) =>
          // Names follow the store's size, so the first allocation is l0.
          val loc = ILoc(s"l${mu.m.size}", tpeAnn)
          (List(IContext(loc, env)), mu.extend(loc, ascribe(raw(v), tpeAnn, evOf(v, ev)).asInstanceOf[IValue]))
        case d@IDeref(v, ev, _) =>
          val e = evOf(v, ev)
          val loc = raw(v).asInstanceOf[ILoc]
          val w = mu.lookup(loc).getOrElse(throw new IRuntimeException(s"Unknown location ${loc.pprint}"))
          // Each read yields a fresh copy of the stored value, checked through the inverse
          // reference evidence and ascribed to the dereference's type.
          here(ascribe(raw(w).duplicate, d.tpe, evOf(w, e.invref)))
        case IAssign(v1, v2, ev1, ev2, _) =>
          val e1 = evOf(v1, ev1)
          val loc = raw(v1).asInstanceOf[ILoc]
          // The new value is ascribed to the location's own type, so (@x: ?. x := 5) (ref 4)
          // leaves 5 stored under an ascription; extend replaces the old binding of that name.
          val stored = ascribe(raw(v2), loc.t, combine(evOf(v2, ev2).trans(e1.invref))).asInstanceOf[IValue]
          (List(IContext(IUnit(), env)), mu.extend(loc, stored))
      }
    }
  }
}
