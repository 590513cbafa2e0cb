package agt

import agt.Syntax._
import agt.GSyntax._
import agt.IntrinsicSyntax._

/**
 * Elaborates a term of the gradual-union language into its intrinsic term, building each through
 * its companion, which computes the evidences.
 */
object Intrinsify {

  class LocationFoundOnInitException(l : Term) extends Error("Trying to initially type location " ++ l.pprint)
  class VariableNotFoundException(t : Term) extends Error("Can't find type for variable " ++ t.pprint)
  class ITypeError(t : Term, found : GType, required : GType) extends Error("Type mismatch in \"" ++ t.pprint ++ "\": Found " ++ found.pprint ++ ", required " ++ required.pprint ++ ".")

  // the intrinsic term of t, whose type must be consistent with the required one
  def expect(t : Term, it : IntrinsicTerm, required : GType) : IntrinsicTerm =
    if (it.tpe eq required) it else throw new ITypeError(t, it.tpe, required)

  def apply(t : Term, env : TypeEnvironment = TypeEnvironment()) : IntrinsicTerm = t match {
    case Number(n) => INumber(n)
    case Bool(b) => IBool(b)
    // Source terms may not contain locations.
    case l : Loc => throw new LocationFoundOnInitException(l)
    case x@Var(s) => IVar(s, env.lookup(x).getOrElse(throw new VariableNotFoundException(x)))
    case Add(t1, t2) => IAdd(expect(t1, apply(t1, env), IntType()), expect(t2, apply(t2, env), IntType()))
    case Ite(t1, t2, t3) =>
      val it2 = apply(t2, env)
      IIte(expect(t1, apply(t1, env), BoolType()), it2, expect(t3, apply(t3, env), it2.tpe))
    case App(t1, t2) =>
      val it1 = apply(t1, env)
      IApp(it1, expect(t2, apply(t2, env), dom(it1.tpe)))
    case Lambda(x, tpe, e) => ILambda(IVar(x.x, tpe), apply(e, env.extend(x, tpe)))
    case Asc(e, tpe) => IAsc(expect(e, apply(e, env), tpe), tpe)
    case Ref(e) => IRef(apply(e, env))
    case Deref(e) => IDeref(apply(e, env))
    case Assign(t1, t2) =>
      val it1 = apply(t1, env)
      IAssign(it1, expect(t2, apply(t2, env), ref(it1.tpe)))
  }
}
