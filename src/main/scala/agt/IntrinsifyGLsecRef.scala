/*
 * Translates a surface Term into an IntrinsicTerm using two explicit stacks: a work stack of
 * Contexts (pc, term, environment) and a result stack of intrinsic terms already built. A compound
 * term is handled by pushing contexts for its subterms, followed by a copy of itself whose
 * subterms are Hole(). When that hole form reaches the top, it pops its finished operands from the
 * result stack and pushes the combined node. inferType and inferLat compute a term's gradual type
 * and latent label. The translator uses inferLat to pick the pc of each lambda body.
 */
package agt

import scala.language.postfixOps

import agt.Syntax._
import agt.GLSecRefSyntax._
import agt.IntrinsicSyntaxGLSecRef._

object IntrinsifyGLsecRef {
  
  class LocationFoundOnInitException(l : Term) extends Error("Trying to initially type location " ++ l.pprint)
  class VariableNotFoundException(t : Term) extends Error("Can't find type for variable " ++ t.pprint)
  class ITypeError(t : Term, found : GType, required : GType) extends Error("Type mismatch in \"" ++ t.pprint ++ "\": Found " ++ found.pprint ++ ", required " ++ required.pprint ++ ".")
  class StackError extends Error("stack error!")
  
  /**
   * Shorthand used when scheduling subterm contexts.
   */
  def c(pc : IPc, t : Term, env : TypeEnvironment) : Context = Context(pc, t, env)
  
  /**
   * Entry point with an empty result stack. The initial pc carries reflexive Leq evidence on the
   * given label, and both of its labels are that label.
   */
  def apply(pc : GLabel, t : Term, env : TypeEnvironment = TypeEnvironment()) : IntrinsicTerm =  {
    val initPc = {      
      val unitPc = glabel2UnitFunction(pc)
      IPc(Interior(Leq(unitPc, unitPc)), pc, pc)
    }
    apply(List(Context(initPc, t, env)), List())
  }
    
  /**
   * Processes the head context first; the answer is the top of the result stack once the work
   * stack is empty. Case order matters: each all-hole form must match before its general form,
   * otherwise Add(Hole(), Hole()) would match Add(t1, t2) and be rescheduled forever.
   */
  def apply(stack : List[Context], istack : List[IntrinsicTerm]) :  IntrinsicTerm = {
    stack match {
      // Extra entries below the head are ignored; an empty result stack raises StackError.
      case Nil => istack.headOption.getOrElse(throw new StackError)
      
      // Primitives
      case Context(pc, Bool(bval, lbl), _) :: xs => apply(xs, IBool(pc, bval, lbl) :: istack)
      case Context(pc, Number(n, lbl), _) :: xs => apply(xs, INumber(pc, n, lbl) :: istack)
      case Context(pc, UnitVal(lbl), _) :: xs => apply(xs, IUnit(pc, lbl) :: istack)
      // Locations are rejected because they may not appear in a term being translated.
      case Context(_, l : Loc, _) :: _ => throw new LocationFoundOnInitException(l)
      case Context(pc, c@Var(s), env) :: xs => apply(xs, IVar(pc, s, env.lookup(c).getOrElse(throw new VariableNotFoundException(c))) :: istack)
      
      // Common elim-forms. Pop operands from the intrinsic stack and replace with a new construct
      case Context(pc, Add(Hole(), Hole()), _) :: xs => istack match {
        case ix2 :: ix1 :: ixs => apply(xs, IAdd(pc, ix1, ix2) :: ixs)
        case _ => throw new StackError
      }
      case Context(pc, BoolOp(Hole(), Hole(), op), _) :: xs => istack match {
        case ix2 :: ix1 :: ixs => apply(xs, IBoolOp(pc, ix1, ix2, op) :: ixs)
        case _ => throw new StackError
      }
      // By this point the condition result sits beneath both branch results, because the condition
      // was translated before its branches were scheduled.
      case Context(pc, Ite(Hole(), Hole(), Hole()), _) :: xs => istack match {
        case it3 :: it2 :: it1 :: ixs => apply(xs, IIte(pc, it1, it2, it3) :: ixs)
        case _ => throw new StackError
      }
      case Context(pc, App(Hole(), Hole()), _) :: xs => istack match {
        case it2 :: it1 :: ixs => apply(xs, IApp(pc, it1, it2) :: ixs)
        case _ => throw new StackError
      }
      // The parameter is scheduled before the body, so the body is on top with the IVar beneath;
      // anything else raises StackError.
      case Context(pc, Lambda(_, _, Hole(), lbl), _) :: xs => istack match {
        case ie :: (iv : IVar) :: ixs => apply(xs, ILambda(pc, iv, ie, lbl) :: ixs)
        case _ => throw new StackError
      }
      case Context(pc, Asc(Hole(), rtpe), _) :: xs => istack match {
        case ie :: ixs => apply(xs, IAsc(pc, ie, rtpe) :: ixs)
        case _ => throw new StackError
      }
      case Context(pc, Ref(Hole()), _) :: xs => istack match {
        case it :: ixs => apply(xs, IRef(pc, it) :: ixs)
        case _ => throw new StackError
      }
      case Context(pc, Deref(Hole()), _) :: xs => istack match {
        case it :: ixs => apply(xs, IDeref(pc, it) :: ixs)
        case _ => throw new StackError
      }
      case Context(pc, Assign(Hole(), Hole()), _) :: xs => istack match {
        case it2 :: it1 :: ixs => apply(xs, IAssign(pc, it1, it2) :: ixs)
        case _ => throw new StackError
      }
      
      // reductions
      
      // Simple reduction: just schedule the info necessary
      
      case Context(pc, Add(t1, t2), env) :: xs => 
        val (context1, context2) = (c(pc, t1, env), c(pc, t2, env))
        apply(context1 :: context2 :: c(pc, Add(Hole(), Hole()), env) :: xs, istack)
      case Context(pc, BoolOp(t1, t2, op), env) :: xs => 
        val (context1, context2) = (c(pc, t1, env), c(pc, t2, env))
        apply(context1 :: context2 :: c(pc, BoolOp(Hole(), Hole(), op), env) :: xs, istack)
      
      // Sub / sup accommodations.
      // The condition has already been translated; its pc evidence is joined with the evidence of
      // its type being a boolean, and both branches are scheduled under the enhanced pc.
      case Context(pc, Ite(Hole(), t2, t3), env) :: xs =>
        // Reads the condition's result without popping it, so it stays below the branches for the
        // final IIte. An empty result stack makes head throw.
        val it1 = istack.head
        // Branch pc is the current pc label joined with the condition type's label.
        val enhPc = pc.lc.cjoin(it1.tpe.lbl)
        // Evidence that the condition's type is a subtype of Bool carrying that same label; any
        // result that is not an EvidenceType is reported as an Error.
        Interior(Sub(gtype2UnitFunction(it1.tpe), gtype2UnitFunction(BoolType(it1.tpe.lbl)))) match {
          case ev : EvidenceType =>
            // FIXME: we are not implementing enhancePcEv: instead, we are letting it go through, ASSUMING IT NEVER REJECTS
            val enhEv = it1.pc.evr.cjoin(ev.invlbl)
            // Both pc labels are set to the enhanced label.
            val enhIPc = IPc(enhEv, enhPc, enhPc)
            
            val (context1, context2) = (c(enhIPc, t2, env), c(enhIPc, t3, env))
            // The reassembly context keeps the outer pc, not the enhanced one.
            apply(context1 :: context2 :: c(pc, Ite(Hole(), Hole(), Hole()), env) :: xs, istack)
          case _ =>
            throw new Error("Wrong type of evidence when calculating interior of %s and %s".format(it1.tpe, BoolType(it1.tpe.lbl)))
        }
      
      // Only the condition is scheduled here. The branches wait in Ite(Hole(), n1, n2) because
      // their pc depends on the condition's translated type.
      case Context(pc, Ite(cond, n1, n2), env) :: xs => {
        val context1 = c(pc, cond, env)
        apply(context1 :: c(pc, Ite(Hole(), n1, n2), env) :: xs, istack)
      }
      case Context(pc, App(t1, t2), env) :: xs => 
        val (context1, context2) = (c(pc, t1, env), c(pc, t2, env))
        apply(context1 :: context2 :: c(pc, App(Hole(), Hole()), env) :: xs, istack)
      
      // The lambda's parameter and body are translated in the extended environment, under the pc inferred for the body
      case Context(pc, Lambda(x, tpe, e, lbl), env) :: xs =>
        val extEnv = env extend (x -> tpe)
        // The body pc comes from the body's latent label rather than the surrounding pc; the
        // reassembled Lambda still uses the outer pc.
        val newPc = inferLat(e, extEnv)
        val newIpc = IPc(Interior(Leq(glabel2UnitFunction(newPc), glabel2UnitFunction(newPc))), newPc, newPc)
        val (context1, context2) = (c(newIpc, x, extEnv), c(newIpc, e, extEnv))
        apply(context1 :: context2 :: c(pc, Lambda(x, tpe, Hole(), lbl), env) :: xs, istack)
      case Context(pc, Asc(t, tpe), env) :: xs => {
        val context1 = c(pc, t, env)
        apply(context1 :: c(pc, Asc(Hole(), tpe), env) :: xs, istack)
      }
      case Context(pc, Ref(t), env) :: xs => 
        val context1 = c(pc, t, env)
        apply(context1 :: c(pc, Ref(Hole()), env) :: xs, istack)
      case Context(pc, Deref(t), env) :: xs => {
        val context1 = c(pc, t, env)
        apply(context1 :: c(pc, Deref(Hole()), env) :: xs, istack)
      }
      case Context(pc, Assign(t1, t2), env) :: xs => 
        val (context1, context2) = (c(pc, t1, env), c(pc, t2, env))
        apply(context1 :: context2 :: c(pc, Assign(Hole(), Hole()), env) :: xs, istack)
      // Reached by any term shape not matched above, such as a bare Hole().
      case _ =>
        println(("no calza", stack))
        throw new Error("not implemented")
    }
  }
  
  // infers type of a MARKED term
  def inferType(t : Term, env : TypeEnvironment) : GType = {
    t match {
      // literals
      case Bool(_, lbl) => BoolType(lbl)
      case Number(_, lbl) => IntType(lbl)
      case UnitVal(lbl) => UnitType(lbl)
      case v@Var(_) => env.lookup(v).getOrElse(throw new VariableNotFoundException(v))
      
      // arithmetic / bool ops
      case Add(t1, t2) => IntType(inferLat(t1,env) cjoin inferLat(t2,env))
      case BoolOp(t1, t2, op) => BoolType(inferLat(t1,env) cjoin inferLat(t2,env))
      // The join of both branch types, further joined with the condition's label.
      case Ite(g, t1, t2) => inferType(t1, env) cjoin inferType(t2, env) cjoin (inferType(g,env) lbl)
      
      // Asc / Deref
      case Asc(_, t) => t
      // Takes the ref component of the operand's inferred type.
      case Deref(t) => inferType(t, env) ref
      
      // Lambda calculus
      case App(t1, t2) => (inferType(t1, env) cod) cjoin (inferType(t1, env) lbl)
      // The latent label comes from the body, inferred in the environment extended with the
      // parameter.
      case Lambda(x, t, e, lbl) => FuncType(t, inferType(e, env extend (x -> t)), lbl, inferLat(e, env extend (x -> t)))
      
      // References
      case Assign(t1, t2) => UnitType(Bot())
      case Ref(t) => RefType(inferType(t,env), Bot())
    }
  
  }
  
  /**
   * Combines subterm latent labels with cmeet. Literals, variables and lambdas give Top, so they
   * add no bound; for example, Add(Var x, Number 1) yields Top.
   */
  def inferLat(t : Term, env : TypeEnvironment) : GLabel = {
    t match {
      case Assign(t1, t2) => 
        val tpe1 = inferType(t1,env)
        val ref = tpe1 ref;
        val argLat = ref lbl;
        // Meet of the assigned reference's label with the latent labels of both operands.
        argLat cmeet inferLat(t1,env) cmeet inferLat(t2,env)
      case Ref(t) => 
        val tpe = inferType(t,env)
        tpe.lbl cmeet inferLat(t, env)
          
      // A directly applied lambda uses its body's latent label. This case must come before the
      // general App case.
      case App(Lambda(x, t, e, lbl), t2) => inferLat(e, env extend (x -> t)) cmeet inferLat(t2, env)
      // Calling a function is itself an effect, bounded by that function's latent label.
      case App(t1, t2) =>
        // If the callee's type is not a FuncType, it contributes Top.
        val fLat = inferType(t1, env) match { case FuncType(_, _, _, lat) => lat; case _ => Top() }
        fLat cmeet inferLat(t1, env) cmeet inferLat(t2, env)
      case Add(t1, t2) => inferLat(t1, env) cmeet inferLat(t2, env)
      case BoolOp(t1, t2, _) => inferLat(t1, env) cmeet inferLat(t2, env)
      case Ite(t1,t2,t3) => inferLat(t1, env) cmeet inferLat(t2, env) cmeet inferLat(t3, env)
      case Asc(t, _) => inferLat(t,env)
      case Deref(t) => inferLat(t,env)
      case _ : Lambda => Top()
      case _ => Top()
      
    }
  }
    
}
