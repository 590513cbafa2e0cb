/*
 * Reduces terms of an intrinsically typed language with security labels, references and evidence,
 * one redex at a time, on top of StackReducer. Helpers strip a value's ascription (raw), merge a
 * value's evidence with the evidence of its place (evOf), substitute variables and re-stamp pc
 * annotations. Reducer uses them in three ways: isValue tells values apart, parts splits a term
 * into the subterms reduced first plus a rebuild function, and contract fires a redex. contract
 * returns a new Store for references and assignments, and for applications it returns a body frame
 * and a protect frame.
 */
package agt

import agt.GLSecRefSyntax.Bot
import agt.IntrinsicSyntaxGLSecRef._
import agt.StackReducer.combine

object RuntimeGLSecRef {

  type OpName = String
  type OpHandler = (IValue, IValue, IValue) => IResult

  type TapeLoc = Int

  /**
   * Left carries the resulting term and Right the run-time error, following the usual Either
   * convention.
   */
  type IResult = Either[IntrinsicTerm, IRuntimeException]

  type Env[T <: Syntax.Term] = agt.Env[T, IValue]

  /**
   * Maps locations to their ascribed contents; contract extends it on allocation and on
   * assignment.
   */
  type Store = Env[ILoc]

  // the simple value under a value's ascription
  def raw(v: IntrinsicTerm): SimpleValue = v match {
    // Only one ascription level is removed, and any other shape fails with a MatchError, so
    // callers pass only terms that isValue accepts.
    case IAsc(_, u: SimpleValue, _, _) => u
    case u: SimpleValue => u
  }

  /**
   * A partial match: evidence that is not an EvidenceType, such as an EvidenceLabel, throws a
   * MatchError.
   */
  def typeEv(e: Evidence): EvidenceType = e match { case et: EvidenceType => et }

  // The inv* projections keep the sides of a function's or reference's evidence; a position whose
  // judgment runs the other way (domain, latent label, the cell written to) reads them flipped.
  def flip(e: EvidenceType): EvidenceType = EvidenceType(e.r, e.l)
  def flip(e: EvidenceLabel): EvidenceLabel = EvidenceLabel(e.r, e.l)

  // the evidence of value v, combined with ev, the evidence of the place it stands in
  def evOf(v: IntrinsicTerm, ev: Evidence): EvidenceType = typeEv(v match {
    // The value's own evidence e is composed with ev by trans and then normalised by combine; a
    // bare value contributes ev unchanged.
    case IAsc(_, _, _, e) => combine(e.trans(ev))
    case _ => ev
  })

  /**
   * Every variable occurrence and every lambda or closure binder is entered with true, and no
   * entry is ever false, so the result is the set of all names met, bound or not; sibling results
   * are merged with ++.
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
    // Leaves such as numbers, booleans, unit, locations and holes add nothing.
    case _ => m
  }

  /**
   * Matching is by the name field x only, so a variable with a different pc or type but the same
   * name is still replaced.
   */
  def subst(t: IntrinsicTerm, target: IVar, v: IValue): IntrinsicTerm = t match {
    // Each occurrence gets the result of its own v.duplicate call.
    case x: IVar if x.x == target.x => v.duplicate
    // A lambda rebinding the same name shadows the target, so its body is left untouched.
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
    // Closures are not entered, along with all leaves.
    case _ => t
  }

  /**
   * Compound nodes are re-stamped all the way down, but lambdas, protects, variables and literals
   * change only their own pc, so a lambda body or protected body keeps the pc it already had.
   */
  def withPc(s: IntrinsicTerm, pc: IPc, substitutionMode: SubstitutionModel.Value): IntrinsicTerm = s match {
    case t: IVar => t.copy(pc)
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
    case t: IClosure => t.copy(pc = pc)(substitutionMode)
    case t: ILoc => t
  }


  /**
   * The reduction starts from the given step with an empty environment and an empty store.
   */
  class Reducer(term: IntrinsicTerm, step: Int = 0)(substitutionMode: SubstitutionModel.Value, options: IOptions)
    extends StackReducer[IntrinsicTerm, Env[IVar], Store](term, step, Env(), Env())(substitutionMode, options) {
    /**
     * This is the same shape that raw accepts, so every value passed to contract can be unwrapped.
     */
    def isValue(t: IntrinsicTerm): Boolean = t match {
      case _: SimpleValue => true
      case IAsc(_, _: SimpleValue, _, _) => true
      case _ => false
    }

    /**
     * Subterms are returned left to right, and the rebuild function reads them back by the same
     * index. A conditional exposes only its guard, because contract picks the branch. Leaves
     * return no subterms and rebuild to themselves.
     */
    def parts(t: IntrinsicTerm): (Seq[IntrinsicTerm], Seq[IntrinsicTerm] => IntrinsicTerm) = t match {
      case a: IAdd => (Seq(a.t1, a.t2), s => a.copy(t1 = s(0), t2 = s(1)))
      case b: IBoolOp => (Seq(b.t1, b.t2), s => b.copy(t1 = s(0), t2 = s(1)))
      case a: IApp => (Seq(a.t1, a.t2), s => a.copy(t1 = s(0), t2 = s(1)))
      case i: IIte => (Seq(i.t1), s => i.copy(t1 = s(0)))
      case a: IAsc => (Seq(a.e), s => a.copy(e = s(0)))
      case r: IRef => (Seq(r.t), s => r.copy(t = s(0)))
      case d: IDeref => (Seq(d.t), s => d.copy(t = s(0)))
      case a: IAssign => (Seq(a.t1, a.t2), s => a.copy(t1 = s(0), t2 = s(1)))
      case p: IProt => (Seq(p.t), s => p.copy(t = s(0)))
      case _ => (Nil, _ => t)
    }

    def hole(t: IntrinsicTerm): IntrinsicTerm = IHole(t.pc)
    def envLatex(env: Env[IVar]): String = env.toLatex
    def storeLatex(mu: Store): String = mu.toLatex

    // the value u, with the pc of its place, ascribed to T unless that is already its type
    def ascribe(pc: IPc, u: SimpleValue, tpe: GLSecRefSyntax.GType, ev: Evidence): IValue = {
      val w = withPc(u, pc, substitutionMode).asInstanceOf[SimpleValue]
      // For example, adding two numbers whose result type already equals a.tpe yields a bare
      // INumber; any type mismatch wraps the value in IAsc with ev.
      if (w.tpe == tpe) w else IAsc(pc, w, tpe, ev)
    }

    // one reduction of the redex t: the frames that replace it and the new store
    def contract(t: IntrinsicTerm, env: Env[IVar], mu: Store): (List[IContext], Store) = {
      // A single frame in the current environment, with the store unchanged.
      def here(r: IntrinsicTerm) = (List(IContext(r, env)), mu)
      t match {
        // The looked-up value takes the variable's pc; a missing binding throws IRuntimeException.
        case x: IVar => here(withPc(env.lookup(x).getOrElse(throw new IRuntimeException(s"Unbound variable ${x.pprint}")), x.pc, substitutionMode))
        case ILambda(pc, x, b, lbl) =>
          // Only explicit substitution captures the environment; otherwise the free variables were
          // already replaced by subst.
          here(IClosure(pc, x, b, lbl, if (substitutionMode == SubstitutionModel.Explicit) env else Env())(substitutionMode))
        case a@IAdd(pc, v1, v2, ev1, ev2, _, _) =>
          val (n1: INumber, n2: INumber) = (raw(v1), raw(v2)): @unchecked
          // The result label is the join of both operand labels, and its evidence is the cjoin of
          // both operands' combined evidence.
          here(ascribe(pc, INumber(pc, n1.v + n2.v, n1.lbl cjoin n2.lbl), a.tpe, evOf(v1, ev1) cjoin evOf(v2, ev2)))
        case b@IBoolOp(pc, v1, v2, op, ev1, ev2, _, _) =>
          val (b1: IBool, b2: IBool) = (raw(v1), raw(v2)): @unchecked
          // Any operator other than "&&" is evaluated as disjunction.
          val r = if (op == "&&") b1.b && b2.b else b1.b || b2.b
          here(ascribe(pc, IBool(pc, r, b1.lbl cjoin b2.lbl), b.tpe, evOf(v1, ev1) cjoin evOf(v2, ev2)))
        case i@IIte(pc, v, t2, t3, ev1, ev2, ev3, lbl) =>
          val e = evOf(v, ev1)
          val g = raw(v).asInstanceOf[IBool]
          // A pc is IPc(evidence, run-time label lr, static label lc). The branch runs under lr raised by
          // the guard's label, against the pc it was elaborated under.
          val pc2 = IPc(pc.evr cjoin e.invlbl, pc.lr cjoin g.lbl, pc.lc cjoin lbl)
          val (branch, ev) = if (g.b) (t2, ev2) else (t3, ev3)
          // The chosen branch runs inside IProt, which later raises its value by the guard's label
          // g.lbl.
          here(IProt(pc, withPc(branch, pc2, substitutionMode), g.lbl, ev, pc2.lc, lbl, i.join, pc2.evr, e.invlbl))
        case IApp(pc, v1, v2, ev1, ev2, tpeAnn, evl) =>
          val e1 = evOf(v1, ev1)
          val c = raw(v1).asInstanceOf[IClosure]
          // The argument is ascribed to the parameter type, with its evidence composed with the
          // function's flipped domain evidence.
          val arg = ascribe(pc, raw(v2), c.x.tpe, combine(evOf(v2, ev2).trans(flip(e1.invdom))))
          // the pc joined with the function's label must stay below its latent label
          val pcEv = combine(combine((pc.evr cjoin e1.invlbl).trans(evl)).trans(flip(e1.invlat)))
          val pc2 = IPc(pcEv, pc.lr cjoin c.lbl, c.t.pc.lc)
          val body = withPc(c.t, pc2, substitutionMode)
          // This protect frame keeps the caller's pc and raises the call result by the closure
          // label, with the codomain type and evidence.
          val prot = IProt(pc, IHole(pc), c.lbl, e1.invcod, pc2.lc, tpeAnn.lab, tpeAnn.cod, pc2.evr, e1.invlbl)
          val inside =
            if (substitutionMode == SubstitutionModel.Explicit) IContext(body, c.env.extend(c.x, arg))
            else IContext(subst(body, c.x, arg), Env())
          (List(inside, IContext(prot, env)), mu)
        // Nested ascriptions collapse: the inner value is stripped and re-ascribed to the outer
        // type with their combined evidence.
        case IAsc(pc, v, tpe, ev) => here(ascribe(pc, raw(v), tpe, evOf(v, ev)))
        case IRef(pc, v, ev, tpeAnn, evl) =>
          val e = evOf(v, ev)
          combine(pc.evr.trans(evl))
          // The name comes from the current store size, so a store holding two cells yields "l2".
          val loc = ILoc(pc, s"l${mu.m.size}", tpeAnn, Bot())
          (List(IContext(loc, env)), mu.extend(loc, ascribe(pc, raw(v), tpeAnn, e)))
        case d@IDeref(pc, v, ev, tpeAnn) =>
          val e = evOf(v, ev)
          val loc = raw(v).asInstanceOf[ILoc]
          val w = mu.lookup(loc).getOrElse(throw new IRuntimeException(s"Unknown location ${loc.pprint}")).duplicate
          // The stored value is wrapped in a protect that raises it by the location's label, using
          // the reference evidence.
          here(IProt(pc, w, loc.lbl, e.invref, pc.lc, tpeAnn.lab, d.tpe, pc.evr, e.invlbl))
        case IAssign(pc, v1, v2, ev1, ev2, tpeAnn, evl) =>
          val e1 = evOf(v1, ev1)
          val loc = raw(v1).asInstanceOf[ILoc]
          // the pc joined with the reference's label must flow to the label of its cell
          combine(combine((pc.evr cjoin e1.invlbl).trans(evl)).trans(flip(e1.invref.invlbl)))
          val stored = ascribe(pc, raw(v2), loc.t, combine(evOf(v2, ev2).trans(e1.invref)))
          (List(IContext(IUnit(pc, Bot()), env)), mu.extend(loc, stored))
        case IProt(pc, v, l, ev, _, lbl, tpeAnn, _, evl) =>
          // A finished protect joins its label into the value, joins lbl into the annotated type,
          // and joins evl into the value's evidence.
          here(ascribe(pc, raw(v).cjoin(l), tpeAnn.cjoin(lbl), evOf(v, ev) cjoin evl))
      }
    }
  }
}
