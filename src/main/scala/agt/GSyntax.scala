/*
 * Defines the types, terms and environments of a gradual language with references and sum types,
 * without security labels. Type compatibility (eq) is optimistic: holes and the unknown type match
 * anything, and a sum matches when either branch does. Sums are made canonical by flattening them
 * into a set and rebuilding a right-nested sum (normalize). The top-level cod, dom and ref project
 * function and reference types, treating unknown and hole types as their own projections; on a
 * sum, cod and dom keep whichever branches succeed and normalize the result.
 */
package agt

object GSyntax {
  import Syntax._

  sealed trait GType extends Type {
    // equality compatible with unknown type
    def eq(t2: Type): Boolean = (this, t2) match {
      // Holes and Unknown match before any structure is inspected, so FuncType(IntType(),
      // BoolType()).eq(Unknown()) is true.
      case (HoleType(), _)                     => true // optimistic hole semantics
      case (_, HoleType())                     => true // optimistic hole semantics
      case (Unknown() ,_)                      => true
      case (_, Unknown())                      => true
      // The sum-on-the-right case is tried first, so two sums are compared by testing the left sum
      // against each right branch, which then recurses into the left sum: GSum(Int,
      // Bool).eq(GSum(Bool, Unit)) holds through Bool.
      case (t,  GSum(t1, t2))                  => t.eq(t1) || t.eq(t2)
      case (GSum(t1, t2), t)                   => t1.eq(t) || t2.eq(t)
      case (FuncType(t11, t12), FuncType(t21, t22))
        => t11.eq(t21) && t12.eq(t22)
      case (RefType(t1), RefType(t2))         => t1.eq(t2)
      // Remaining pairs fall back to case-class structural equality: IntType() against IntType()
      // is true, and against BoolType() it is false.
      case _                                  => this == t2
    }

    // transform types into a set
    def toSet: Set[GType] = this match {
      // Flattens nested sums and drops duplicates: GSum(Int, GSum(Int, Bool)) gives the set of Int
      // and Bool.
      case GSum(t1, t2) => t1.toSet ++ t2.toSet
      case t            => Set.apply(t)
    }
    // build a type from a set
    def bnorm(ls: Seq[GType]): GType = ls match {
      // Rebuilds a right-nested sum in list order: List(Int, Bool, Unit) becomes GSum(Int,
      // GSum(Bool, Unit)), and a single type is returned unwrapped.
      case t1 :: t2 :: xs => GSum(t1, bnorm(t2 :: xs))
      case t1 :: Nil      => t1
      case Nil            =>
        // this case should never happen, as toSet will never return an empty set
        throw new Exception("This should not happen: normalization returns an empty set of types")
    }

    // normalization of sum types
    def normalize: GType = bnorm(toSet.toList)

    /**
     * Nested sums and functions are parenthesized, so a function returning a sum prints as Int ->
     * (Int + Bool).
     */
    protected def parentify(t: GType, f: GType => String): String = t match {
      case FuncType(_, _)  => s"(${f(t)})"
      case GSum(_, _)      => s"(${f(t)})"
      case _               =>  s"${f(t)}"
    }
  }

  case class IntType() extends GType {
    override def pprint: String = "Int"
    override def toLatex: String = s"\\${pprint}"
  }
  case class BoolType() extends GType {
    override def pprint: String = "Bool"
    override def toLatex: String = s"\\${pprint}"
  }
  case class Unknown()  extends GType {
    override def pprint: String = "?"
    override def toLatex: String = s"${pprint}"
  }
  case class RefType(t: GType)  extends GType {
    override def pprint: String = s"Ref ${t.pprint}"
    override def toLatex: String = s"\\Ref{${t.toLatex}}"
  }
  case class UnitType() extends GType {
    override def pprint: String = "Unit"
    override def toLatex: String = s"\\${pprint}"
  }

  case class HoleType() extends GType {
    override def pprint: String = s"[]"
    override def toLatex: String = s"[]"
  }
  case class FuncType(t1: GType, t2: GType) extends GType {
    override def pprint: String = s"${parentify(t1, x => x.pprint)} -> ${parentify(t2, x => x.pprint)}"
    override def toLatex: String = s"${parentify(t1, x => x.toLatex)} \\rightarrow ${parentify(t2, x => x.toLatex)}"
  }
  case class GSum(t1: GType, t2: GType) extends GType {
    override def pprint: String = s"${parentify(t1, x => x.pprint)} + ${parentify(t2, x => x.pprint)}"
    override def toLatex: String = s"${parentify(t1, x => x.toLatex)} \\gsum ${parentify(t2, x => x.toLatex)}"
  }

  // codomain of a function type; on a sum, the normalized sum of the codomains that exist
  def cod(t: Type): GType = t match {
    case FuncType(_, t2) => t2
    // Each branch's codomain is computed separately, and a branch that throws anything is treated
    // as absent: cod(GSum(FuncType(Int, Bool), Int)) is Bool. A TypeError is raised only when
    // neither branch yields a codomain.
    case GSum(t1, t2) =>
      val c1 = try { Some(cod(t1)) } catch { case _: Throwable => None }
      val c2 = try { Some(cod(t2)) } catch { case _: Throwable => None }
      (c1, c2) match {
        case (None, Some(t21))      => t21.normalize
        case (Some(t11), None)      => t11.normalize
        case (Some(t11), Some(t21)) => GSum(t11, t21).normalize
        case _ => throw new TypeError(s"Wrong type for cod ${t}")
      }
    // Unknown and hole types are their own codomain.
    case Unknown()  => Unknown()
    case HoleType() => HoleType()
    case _ => throw new TypeError(s"Wrong type for cod ${t}")
  }

  // domain of a function type; on a sum, the normalized sum of the domains that exist
  def dom(t: Type): GType = t match {
    case FuncType(t1, _) => t1
    // Same scheme as cod on sums, collecting domains: two function branches with domains Int and
    // Bool give the normalized sum of Int and Bool.
    case GSum(t1, t2) =>
      val d1 = try { Some(dom(t1)) } catch { case _: Throwable => None }
      val d2 = try { Some(dom(t2)) } catch { case _: Throwable => None }
      (d1, d2) match {
        case (None, Some(t21))      => t21.normalize
        case (Some(t11), None)      => t11.normalize
        case (Some(t11), Some(t21)) => GSum(t11, t21).normalize
        case _ => throw new TypeError(s"Wrong type for dom ${t}")
      }
    case Unknown()  => Unknown()
    case HoleType() => HoleType()
    case _ => throw new TypeError(s"Wrong type for dom ${t}")
  }

  // type of the referenced cell
  def ref(t: Type): GType = t match {
    // Sums are not unwrapped here, so a GSum falls to the TypeError case.
    case RefType(t1) => t1
    case Unknown()   => Unknown()
    case HoleType()  => HoleType()
    case _ => throw new TypeError(s"Wrong type for iref ${t}")
  }

  // Values
  case class   Number(v: Int)          extends Term { def pprint: String = s"${v}" }
  case class     Bool(b: Boolean)      extends Term { def pprint: String = s"${b}" }
  // Locations
  case class      Loc(l: String)       extends Term { def pprint: String = l.toString }
  // Operations
  case class      Add(t1: Term, t2: Term)   extends Term { def pprint: String = s"${t1.pprint} + ${t2.pprint}" }
  // Conditional
  case class      Ite(t1: Term, t2: Term, t3: Term) extends Term {
    def pprint: String = s"if ${t1.pprint} then ${t2.pprint} else ${t3.pprint}"
  }
  // Functions
  case class      App(t1: Term, t2: Term)    extends Term { def pprint: String = s"${t1.pprint} ${t2.pprint}"}
  case class   Lambda(x: Var, T: GType, t: Term) extends Term {
    def pprint: String = s"(${lambdaS}${x.pprint}: ${T.pprint}. ${t.pprint})"
  }
  // Ascription
  case class      Asc(e: Term, t: GType)    extends Term { def pprint: String = s"${e.pprint} :: ${t.pprint}" }
  // References
  case class      Ref(t: Term)              extends Term { def pprint: String = s"ref ${t.pprint}" }
  case class    Deref(t: Term)              extends Term { def pprint: String = s"!" + s"${t.pprint}" }
  case class   Assign(t1: Term, t2: Term)   extends Term { def pprint: String = s"${t1.pprint}:=${t2.pprint}" }

  // ::  Context  ::
  // :::::::::::::::

  // Typing
  // Note: In the formalisation the type environment is a partial function; here we use total functions
  //       instead, which return an Option type on the lookup.
  case class TypeEnvironment(m: Map[Var, GType] = Map()) {
    // lookup
    def lookup(x: Var): Option[GType] = m.get(x)
    // add
    def extend(x: Var, t: GType): TypeEnvironment = TypeEnvironment(m + (x -> t))
    /**
     * A later binding for the same variable replaces the earlier one.
     */
    def extend(t: (Var, GType)): TypeEnvironment = TypeEnvironment(m + t)
  }
  object TypeEnvironment {
    /**
     * With duplicate variables, the last type given is kept.
     */
    def apply(vars: (Var, GType)*): TypeEnvironment = TypeEnvironment(vars.toMap)
  }
  // Evaluation
  case class Closure(t: Term, env: TypeEnvironment)
}
