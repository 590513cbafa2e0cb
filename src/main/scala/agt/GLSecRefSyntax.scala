/*
 * Defines the gradual security-label lattice and the labelled types, terms and typing environment
 * of a language with references. Labels give a partial order (leq), a consistent join and meet
 * (cjoin, cmeet) that absorb or pass through the unknown label, and a strict meet that only
 * tolerates the unknown label. Types lift these operations structurally: base types act on their
 * own label, reference types require their contents to agree, and function types flip direction on
 * the domain and latent label. Values and lambdas carry labels, and Context bundles a pc, a term
 * and an environment.
 */
package agt

object GLSecRefSyntax {
  import Syntax._

  /**
   * The case classes below (Bot, Low, High, Top, Unknown) implement this trait, and each supplies
   * its own leq, cjoin and cmeet by matching on the argument.
   */
  trait GLabel extends Printeable {
    // partial order
    def leq(l: GLabel): Boolean
    // latex nice printing
    def toLatex: String
    // consistent join
    def cjoin(l: GLabel): GLabel
    // consistent meet
    def cmeet(l: GLabel): GLabel
    // regular meet
    def meet(lbl2: GLabel): GLabel = (this, lbl2) match {
      // Unknown acts as the identity, so Unknown.meet(High) and High.meet(Unknown) both give High.
      // Two known labels meet only when equal, so Low.meet(High) throws an IRuntimeException
      // instead of returning Low.
      case (Unknown(), _)                => lbl2
      case (_, Unknown())                => this
      case (lbl1, lbl2) if (lbl1 == lbl2) => lbl1
      case _ => throw new IRuntimeException(s"Cannot calculate meet between ${this.pprint} and ${lbl2.pprint}")
    }
  }
  case class Top() extends GLabel {
    /**
     * Top is below only itself and Unknown, so Top.leq(High) is false.
     */
    def              leq(l: GLabel): Boolean = l match {
      case Top()       => true
      case Unknown()   => true
      case _           => false
    }
    /**
     * cjoin always gives Top and cmeet returns the argument unchanged, so Top.cmeet(Unknown) is
     * Unknown while Top.cjoin(Unknown) stays Top.
     */
    def            cjoin(l: GLabel): GLabel = this
    def            cmeet(l: GLabel): GLabel = l
    override def   pprint: String = "Top"
    override def   toLatex: String = s"\\top"
  }
  case class Bot() extends GLabel {
    /**
     * Bot is below every label; it is the identity of cjoin and absorbs cmeet.
     */
    def              leq(l: GLabel): Boolean = true
    def            cjoin(l: GLabel): GLabel = l
    def            cmeet(l: GLabel): GLabel = this
    override def   pprint: String = "Bot"
    override def   toLatex: String = s"\\bot"
  }
  case class High() extends GLabel {
    /**
     * High is below Top, itself and Unknown, but not below Low or Bot.
     */
    def              leq(l: GLabel): Boolean = l match {
      case Top()        => true
      case High()       => true
      case Unknown()    => true
      case _            => false
    }
    /**
     * Only Top and Unknown win over High in a join, so High.cjoin(Low) and High.cjoin(Bot) both
     * give High.
     */
    def            cjoin(l: GLabel): GLabel = l match {
      case Top()     => l
      case Unknown() => l
      case _ => this
    }
    /**
     * Bot, Low and Unknown win in a meet: High.cmeet(Low) is Low, while High.cmeet(Top) stays
     * High.
     */
    def            cmeet(l: GLabel): GLabel = l match {
      case Bot()       => l
      case Low()       => l
      case Unknown()   => l
      case _           => this
    }
    override def   pprint: String = "H"
    override def   toLatex: String = s"\\textsf{H}"
  }
  case class Low() extends GLabel {
    /**
     * Low is below every label except Bot, including Unknown and Low itself.
     */
    def              leq(l: GLabel): Boolean = l match {
      case Bot()       => false
      case _           => true
    }
    /**
     * Low.cjoin(High) gives High, while Low.cjoin(Bot) stays Low.
     */
    def            cjoin(l: GLabel): GLabel = l match {
      case Top()       => l
      case High()      => l
      case Unknown()   => l
      case _           => this
    }
    /**
     * Low.cmeet(High) stays Low; only Bot or Unknown replace it.
     */
    def            cmeet(l: GLabel): GLabel = l match {
      case Bot()       => l
      case Unknown()   => l
      case _           => this
    }
    override def   pprint: String = "L"
    override def   toLatex: String = s"\\textsf{L}"
  }
  case class Unknown() extends GLabel {
    /**
     * Unknown is below every label and absorbs both consistent operations, e.g. Unknown.cjoin(Low)
     * is Unknown.
     */
    def              leq(lbl: GLabel): Boolean = true
    override def   cjoin(l: GLabel): Unknown = Unknown()
    override def   cmeet(l: GLabel): Unknown = Unknown()
    override def   pprint: String = "?"
    override def   toLatex: String = s"\\textsf{?}"
  }

  // ::::::::::::
  // :: Syntax ::
  // ::::::::::::
  trait GType extends Type {
    /**
     * Every type carries a security label, read through lbl or its alias lab.
     */
    val lbl: GLabel
    // partial order
    def leq(t2: GType): Boolean = (this, t2) match {
      // A HoleType on either side makes the check succeed whatever the other type is.
      case (HoleType(_), _)                     => true // optimistic hole semantics
      case (_, HoleType(_))                     => true // optimistic hole semantics
      // Functions are contravariant in domain and latent label and covariant in codomain and
      // label: a function with latent label L is not below one with latent label H, because
      // H.leq(L) is false.
      case (FuncType(t11, t12, lbl1, lat1), FuncType(t21, t22, lbl2, lat2))
        => (t21.leq(t11)) && t12.leq(t22) && lbl1.leq(lbl2) && lat2.leq(lat1)
      // Contents must be below each other in both directions, so Ref_L Int_L and Ref_L Int_H are
      // unrelated, while the outer label may still grow.
      case (RefType(t1, lbl1), RefType(t2, lbl2))
        => t1.leq(t2) && t2.leq(t1) && lbl1.leq(lbl2) // invariant if there are references
      case (IntType(lbl1), IntType(lbl2))   => lbl1.leq(lbl2)
      case (BoolType(lbl1), BoolType(lbl2)) => lbl1.leq(lbl2)
      case (UnitType(lbl1), UnitType(lbl2)) => lbl1.leq(lbl2)
      // Different constructors, e.g. IntType against BoolType, are never related.
      case _                                => false
    }

    // consistent join
    def cjoin(l: GLabel): GType
    /**
     * Base types keep their constructor and join their label with the other's:
     * IntType(Low).cjoin(IntType(High)) is IntType(High).
     */
    def cjoin(l: GType): GType = (this, l) match {
      case (IntType(_),  IntType(lbl2))  => this.cjoin(lbl2)
      case (BoolType(_), BoolType(lbl2)) => this.cjoin(lbl2)
      case (UnitType(_), UnitType(lbl2)) => this.cjoin(lbl2)
      // Reference contents are combined with the strict meet, so they must agree up to Unknown
      // labels or an IRuntimeException escapes; only the outer labels are joined.
      case (RefType(t1, lbl1), RefType(t2, lbl2))
        => RefType(t1.meet(t2), lbl1.cjoin(lbl2))
      // Domains and latent labels are met while codomains and labels are joined, mirroring the
      // variance used in leq.
      case (FuncType(t11, t12, lbl1, lat1), FuncType(t21, t22, lbl2, lat2))
        => FuncType(t11.cmeet(t21), t12.cjoin(t22), lbl1.cjoin(lbl2), lat1.cmeet(lat2))
      // Pairs of different constructors, and any pair with a HoleType, end here with an Error.
      case _ => throw new Error(s"Undefined cjoin between ${this} and ${l}")
    }

    // consistent meet
    def cmeet(l: GLabel): GType
    /**
     * Dual of the type-level cjoin: IntType(High).cmeet(IntType(Low)) is IntType(Low); reference
     * contents still use the strict meet.
     */
    def cmeet(l: GType): GType = (this, l) match {
      case (IntType(_),  IntType(lbl2))  => this.cmeet(lbl2)
      case (BoolType(_), BoolType(lbl2)) => this.cmeet(lbl2)
      case (UnitType(_), UnitType(lbl2)) => this.cmeet(lbl2)
      case (RefType(t1, lbl1), RefType(t2, lbl2))
        => RefType(t1.meet(t2), lbl1.cmeet(lbl2))
      // Domains and latent labels are joined while codomains and labels are met.
      case (FuncType(t11, t12, lbl1, lat1), FuncType(t21, t22, lbl2, lat2))
        => FuncType(t11.cjoin(t21), t12.cmeet(t22), lbl1.cmeet(lbl2), lat1.cjoin(lat2))
      case _ => throw new Error(s"Undefined cmeet between ${this} and ${l}")
    }

    /**
     * A HoleType is returned as its own codomain, domain or contents, so cod, dom and ref do not
     * fail on it; any other mismatch throws TypeError.
     */
    def cod: GType  = this match {
      case FuncType(t1, t2, lbl, lat) => t2
      case h@HoleType(lbl)            => h
      case _ => throw new TypeError(s"Wrong type for cod ${this}")
    }
    def dom: GType  = this match {
      case FuncType(t1, t2, lbl, lat) => t1
      case h@HoleType(lbl)            => h
      case _ => throw new TypeError(s"Wrong type for dom ${this}")
    }
    def ref: GType  = this match {
      case RefType(t, lbl) => t
      case h@HoleType(lbl) => h
      case _ => throw new TypeError(s"Wrong type for iref ${this}")
    }
    def lab: GLabel     = lbl
    // assumes FuncType
    def latent: GLabel  = this match {
      case FuncType(t1, t2, lbl1, lat) => lat
      case _ => throw new TypeError(s"Wrong type for lat ${this}")
    }

    // regular meet; only using the regular meet on labels
    def meet(t2: GType): GType = (this, t2) match {
      // Combines componentwise with the strict label meet, so both types need the same shape and
      // labels equal up to Unknown: meeting domains Int_? and Int_L gives Int_L.
      case (FuncType(t11, t12, lbl1, lat1), FuncType(t21, t22, lbl2, lat2))
        => FuncType(t11.meet(t21), t12.meet(t22), lbl1.meet(lbl2), lat1.meet(lat2))
      case (RefType(t1, lbl1), RefType(t2, lbl2))
        => RefType(t1.meet(t2), lbl1.meet(lbl2))  // invariant if there are references
      case (BoolType(lbl1), BoolType(lbl2))   => BoolType(lbl1.meet(lbl2))
      case (IntType(lbl1), IntType(lbl2))     => IntType(lbl1.meet(lbl2))
      case (UnitType(lbl1), UnitType(lbl2))   => UnitType(lbl1.meet(lbl2))
      // HoleType and constructor mismatches land here and throw IRuntimeException.
      case _ => throw new IRuntimeException(s"Cannot calculate meet between ${this.pprint} and ${t2.pprint}")
    }
  }
  case class   IntType(lbl: GLabel) extends GType {
    override def pprint: String = s"Int_${lbl.pprint}"
    override def toLatex: String = s"\\Int_{${lbl.toLatex}}"

    override def cjoin(l: GLabel): IntType  = IntType(lbl.cjoin(l))
    override def cmeet(l: GLabel): IntType  = IntType(lbl.cmeet(l))
  }
  case class  BoolType(lbl: GLabel) extends GType {
    override def pprint: String = s"Boolean_${lbl.pprint}"
    override def toLatex: String = s"\\Boolean_{${lbl.toLatex}}"

    override def cjoin(l: GLabel): BoolType = BoolType(lbl.cjoin(l))
    override def cmeet(l: GLabel): BoolType = BoolType(lbl.cmeet(l))
  }
  case class   RefType(t: GType, lbl: GLabel) extends GType {
    override def pprint: String = s"Ref_${lbl.pprint} ${t.pprint}"
    override def toLatex: String = s"\\Refl{${lbl.toLatex}}{(${t.toLatex})}"

    /**
     * Only the outer reference label changes; the contents type is kept as is.
     */
    override def cjoin(l: GLabel): RefType  = RefType(t, lbl.cjoin(l))
    override def cmeet(l: GLabel): RefType  = RefType(t, lbl.cmeet(l))
  }
  case class  UnitType(lbl: GLabel) extends GType {
    override def pprint: String = s"Unit_${lbl.pprint}"
    override def toLatex: String = s"\\Unit_{${lbl.toLatex}}"

    override def cjoin(l: GLabel): UnitType = UnitType(lbl.cjoin(l))
    override def cmeet(l: GLabel): UnitType = UnitType(lbl.cmeet(l))
  }
  case class FuncType(t1: GType, t2: GType, lbl: GLabel, lat: GLabel) extends GType {
    /**
     * pprint shows neither the function label nor the latent label; only toLatex prints them.
     */
    override def pprint: String = s"${parentify(t1, x => x.pprint)} -> ${parentify(t2, x => x.pprint)}"
    /**
     * Parenthesizes an argument only when it is itself a function, so a function taking a function
     * prints as (Int_L -> Int_L) -> Int_L.
     */
    def parentify(t: Type, f: Type => String): String =
      t match { case FuncType(_, _, _, _) => s"(${f(t)})"; case _ => s"${f(t)}" }
    override def toLatex: String = s"${parentify(t1, x => x.toLatex)} \\overset{${lat.toLatex}}{\\rightarrow}_{${lbl.toLatex}} ${parentify(t2, x => x.toLatex)}"

    /**
     * Only the function's own label changes; domain, codomain and latent label are kept.
     */
    override def cjoin(l: GLabel): FuncType = FuncType(t1, t2, lbl.cjoin(l), lat)
    override def cmeet(l: GLabel): FuncType = FuncType(t1, t2, lbl.cmeet(l), lat)
  }
  /**
   * A hole defaults to label Bot, and cjoin or cmeet replace its label with the argument instead
   * of combining: HoleType(High()).cjoin(Low()) is HoleType(Low()).
   */
  case class HoleType(lbl: GLabel =  Bot()) extends GType {
    override def pprint: String = s"[]"
    override def toLatex: String = s"[]"

    override def cjoin(l: GLabel): HoleType = HoleType(l)
    override def cmeet(l: GLabel): HoleType = HoleType(l)
  }

  // Values
  trait  Value extends Term {
    /**
     * Every value carries a security label alongside its payload.
     */
    val lbl: GLabel
  }
  /**
   * Value pprints show only the payload, never the label.
   */
  case class    Number(v: Int, lbl: GLabel)  extends Value { def pprint: String = s"${v}" }
  case class      Bool(b: Boolean, lbl: GLabel)  extends Value { def pprint: String = s"${b}" }
  case class   UnitVal(lbl: GLabel)     extends Value { def pprint: String = s"unit" }
  // Locations
  case class       Loc(l: String, lbl: GLabel)  extends Value { def pprint: String = l.toString }
  // Operations
  case class       Add(t1: Term, t2: Term)              extends Term { def pprint: String = s"${t1.pprint} + ${t2.pprint}" }
  // Conditional
  case class       Ite(t1: Term, t2: Term, t3: Term)    extends Term {
    def pprint: String = s"if ${t1.pprint} then ${t2.pprint} else ${t3.pprint}"
  }
  // Functions
  case class       App(t1: Term, t2: Term)              extends Term { def pprint: String = s"${t1.pprint} ${t2.pprint}"}
  /**
   * The lambda's own label lbl is not shown by pprint.
   */
  case class    Lambda(x: Var, T: GType, t: Term, lbl: GLabel)   extends Term {
    def pprint: String = s"(${lambdaS}${x.pprint}: ${T.pprint}. ${t.pprint})"
  }
  // Ascription
  case class       Asc(e: Term, t: GType)               extends Term { def pprint: String = s"${e.pprint} :: ${t.pprint}" }
  // References
  case class       Ref(t: Term)                         extends Term { def pprint: String = s"ref ${t.pprint}" }
  case class     Deref(t: Term)                         extends Term { def pprint: String = s"!" + s"${t.pprint}" }
  case class    Assign(t1: Term, t2: Term)              extends Term { def pprint: String = s"${t1.pprint}:=${t2.pprint}" }
  /**
   * The operator string op is printed verbatim between the operands.
   */
  case class    BoolOp(t1: Term, t2: Term, op: String)  extends Term { def pprint: String = s"${t1.pprint} ${op} ${t2.pprint}" }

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
     * A variable that is already bound gets its type replaced, since Map + overwrites the key.
     */
    def extend(t: (Var, GType)): TypeEnvironment = TypeEnvironment(m + t)
  }
  object TypeEnvironment {
    /**
     * Builds an environment from pairs; with a duplicate variable the last pair wins, as toMap
     * keeps the later entry.
     */
    def apply(vars: (Var, GType)*): TypeEnvironment = TypeEnvironment(vars.toMap)
  }

  // GLSec Runtime Configuration
  case class Context(pc: IntrinsicSyntaxGLSecRef.IPc, t: Term, env: TypeEnvironment)
}
