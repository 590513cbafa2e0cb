package agt

import agt.GLSecRefSyntax.Bot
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
    // a variable or location is known by its name, whatever pc its occurrence carries
    def lookup(x: T): Option[IValue] = m.collectFirst { case (y, v) if y.pprint == x.pprint => v }
    def extend(x: T, v: IValue): Env[T] = Env(m.filter(_._1.pprint != x.pprint) + (x -> v))
  }

  type Store = Env[ILoc]

  // A frame of the evaluation stack: a term (with an IHole where the frame above returns) and its environment
  case class IContext(t: IntrinsicTerm, env: Env[IVar])

  case class Configuration(c: IContext, mu: Store)

  case class Result(r: Either[Syntax.Term, IRuntimeException], configurations: List[IConfLatex], latex: List[String],
                    step: Int, finished: Boolean) extends BaseResult

  def isValue(t: IntrinsicTerm): Boolean = t match {
    case _: SimpleValue => true
    case IAsc(_, _: SimpleValue, _, _) => true
    case _ => false
  }

  // the simple value under a value's ascription
  def raw(v: IntrinsicTerm): SimpleValue = v match {
    case IAsc(_, u: SimpleValue, _, _) => u
    case u: SimpleValue => u
  }

  // puts v in the hole of the frame t
  def fill(t: IntrinsicTerm, v: IntrinsicTerm): IntrinsicTerm = t match {
    case _: IHole => v
    case a: IAdd => a.copy(t1 = fill(a.t1, v), t2 = fill(a.t2, v))
    case b: IBoolOp => b.copy(t1 = fill(b.t1, v), t2 = fill(b.t2, v))
    case a: IApp => a.copy(t1 = fill(a.t1, v), t2 = fill(a.t2, v))
    case i: IIte => i.copy(t1 = fill(i.t1, v))
    case a: IAsc => a.copy(e = fill(a.e, v))
    case r: IRef => r.copy(t = fill(r.t, v))
    case d: IDeref => d.copy(t = fill(d.t, v))
    case a: IAssign => a.copy(t1 = fill(a.t1, v), t2 = fill(a.t2, v))
    case p: IProt => p.copy(t = fill(p.t, v))
    case _ => t
  }

  // the first subterm to evaluate that is not yet a value, and the frame left around it
  def focus(t: IntrinsicTerm): Option[(IntrinsicTerm, IntrinsicTerm)] = {
    val h = IHole(t.pc)
    t match {
      case a: IAdd if !isValue(a.t1) => Some((a.t1, a.copy(t1 = h)))
      case a: IAdd if !isValue(a.t2) => Some((a.t2, a.copy(t2 = h)))
      case b: IBoolOp if !isValue(b.t1) => Some((b.t1, b.copy(t1 = h)))
      case b: IBoolOp if !isValue(b.t2) => Some((b.t2, b.copy(t2 = h)))
      case a: IApp if !isValue(a.t1) => Some((a.t1, a.copy(t1 = h)))
      case a: IApp if !isValue(a.t2) => Some((a.t2, a.copy(t2 = h)))
      case i: IIte if !isValue(i.t1) => Some((i.t1, i.copy(t1 = h)))
      case a: IAsc if !isValue(a.e) => Some((a.e, a.copy(e = h)))
      case r: IRef if !isValue(r.t) => Some((r.t, r.copy(t = h)))
      case d: IDeref if !isValue(d.t) => Some((d.t, d.copy(t = h)))
      case a: IAssign if !isValue(a.t1) => Some((a.t1, a.copy(t1 = h)))
      case a: IAssign if !isValue(a.t2) => Some((a.t2, a.copy(t2 = h)))
      case p: IProt if !isValue(p.t) => Some((p.t, p.copy(t = h)))
      case _ => None
    }
  }

  // a failed combination of evidences ends the run
  def combine(e: Either[Evidence, IRuntimeException]): Evidence = e.fold(identity, err => throw err)

  def typeEv(e: Evidence): EvidenceType = e match { case et: EvidenceType => et }

  // The inv* projections keep the sides of a function's or reference's evidence; a position whose
  // judgment runs the other way (domain, latent label, the cell written to) reads them flipped.
  def flip(e: EvidenceType): EvidenceType = EvidenceType(e.r, e.l)
  def flip(e: EvidenceLabel): EvidenceLabel = EvidenceLabel(e.r, e.l)

  // the evidence of value v, combined with ev, the evidence of the place it stands in
  def evOf(v: IntrinsicTerm, ev: Evidence): EvidenceType = typeEv(v match {
    case IAsc(_, _, _, e) => combine(e.trans(ev))
    case _ => ev
  })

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


  class Reducer(term: IntrinsicTerm, step: Int = 0)(substitutionMode: SubstitutionModel.Value, options: IOptions) extends BaseReducer[IntrinsicTerm] {
    implicit val o: IOptions = options
    val fromStep: Int = step
    val stepSize: Int = 50
    var nstep: Int = 0
    var configurations: List[IConfLatex] = Nil
    var latex: List[String] = Nil
    var current: Configuration = Configuration(IContext(term, Env()), Env())

    def reduce(): BaseResult = eval(List(IContext(term, Env())), Env()).step(o)

    def appendLatex(c: Configuration): Unit = {
      configurations = configurations :+ IConfLatex(c.c.t.derivationTreeRaw, c.c.env.toLatex, c.mu.toLatex)
      latex = latex :+ c.c.t.toLatex
    }

    def reconstructITerm(s: List[IContext]): IntrinsicTerm = s.tail.foldLeft(s.head.t)((v, f) => fill(f.t, v))

    // a reduct is highlighted in the configuration that follows its step
    def stepFn(c: IContext): Unit = c.t.unhighlightLevel

    // the value u, with the pc of its place, ascribed to T unless that is already its type
    def ascribe(pc: IPc, u: SimpleValue, tpe: GLSecRefSyntax.GType, ev: Evidence): IValue = {
      val w = withPc(u, pc, substitutionMode).asInstanceOf[SimpleValue]
      if (w.tpe == tpe) w else IAsc(pc, w, tpe, ev)
    }

    def eval(s: List[IContext], mu: Store): Trampoline = {
      val IContext(t, env) = s.head
      if (isValue(t)) s.tail match {
        case Nil => Done(t)
        case f :: fs => More(() => eval(IContext(fill(f.t, t), f.env) :: fs, mu))
      } else focus(t) match {
        case Some((sub, frame)) => More(() => eval(IContext(sub, env) :: IContext(frame, env) :: s.tail, mu))
        case None =>
          try {
            val (top, mu2) = contract(t, env, mu)
            top.head.t.startHighlightTimer
            Step(s, mu, top ++ s.tail, mu2, t, eval(_, mu2), substitutionMode)
          } catch {
            case e: IRuntimeException => IError(s, mu, e)
            case e: Throwable => IError(s, mu, new IRuntimeException(e.getMessage))
          }
      }
    }

    // one reduction of the redex t: the frames that replace it and the new store
    def contract(t: IntrinsicTerm, env: Env[IVar], mu: Store): (List[IContext], Store) = {
      def here(r: IntrinsicTerm) = (List(IContext(r, env)), mu)
      t match {
        case x: IVar => here(withPc(env.lookup(x).getOrElse(throw new IRuntimeException(s"Unbound variable ${x.pprint}")), x.pc, substitutionMode))
        case ILambda(pc, x, b, lbl) =>
          here(IClosure(pc, x, b, lbl, if (substitutionMode == SubstitutionModel.Explicit) env else Env())(substitutionMode))
        case a@IAdd(pc, v1, v2, ev1, ev2, _, _) =>
          val (n1: INumber, n2: INumber) = (raw(v1), raw(v2)): @unchecked
          here(ascribe(pc, INumber(pc, n1.v + n2.v, n1.lbl cjoin n2.lbl), a.tpe, evOf(v1, ev1) cjoin evOf(v2, ev2)))
        case b@IBoolOp(pc, v1, v2, op, ev1, ev2, _, _) =>
          val (b1: IBool, b2: IBool) = (raw(v1), raw(v2)): @unchecked
          val r = if (op == "&&") b1.b && b2.b else b1.b || b2.b
          here(ascribe(pc, IBool(pc, r, b1.lbl cjoin b2.lbl), b.tpe, evOf(v1, ev1) cjoin evOf(v2, ev2)))
        case i@IIte(pc, v, t2, t3, ev1, ev2, ev3, lbl) =>
          val e = evOf(v, ev1)
          val g = raw(v).asInstanceOf[IBool]
          // A pc is IPc(evidence, run-time label lr, static label lc). The branch runs under lr raised by
          // the guard's label, against the pc it was elaborated under.
          val pc2 = IPc(pc.evr cjoin e.invlbl, pc.lr cjoin g.lbl, pc.lc cjoin lbl)
          val (branch, ev) = if (g.b) (t2, ev2) else (t3, ev3)
          here(IProt(pc, withPc(branch, pc2, substitutionMode), g.lbl, ev, pc2.lc, lbl, i.join, pc2.evr, e.invlbl))
        case IApp(pc, v1, v2, ev1, ev2, tpeAnn, evl) =>
          val e1 = evOf(v1, ev1)
          val c = raw(v1).asInstanceOf[IClosure]
          val arg = ascribe(pc, raw(v2), c.x.tpe, combine(evOf(v2, ev2).trans(flip(e1.invdom))))
          // the pc joined with the function's label must stay below its latent label
          val pcEv = combine(combine((pc.evr cjoin e1.invlbl).trans(evl)).trans(flip(e1.invlat)))
          val pc2 = IPc(pcEv, pc.lr cjoin c.lbl, c.t.pc.lc)
          val body = withPc(c.t, pc2, substitutionMode)
          val prot = IProt(pc, IHole(pc), c.lbl, e1.invcod, pc2.lc, tpeAnn.lab, tpeAnn.cod, pc2.evr, e1.invlbl)
          val inside =
            if (substitutionMode == SubstitutionModel.Explicit) IContext(body, c.env.extend(c.x, arg))
            else IContext(subst(body, c.x, arg), Env())
          (List(inside, IContext(prot, env)), mu)
        case IAsc(pc, v, tpe, ev) => here(ascribe(pc, raw(v), tpe, evOf(v, ev)))
        case IRef(pc, v, ev, tpeAnn, evl) =>
          val e = evOf(v, ev)
          combine(pc.evr.trans(evl))
          val loc = ILoc(pc, s"l${mu.m.size}", tpeAnn, Bot())
          (List(IContext(loc, env)), mu.extend(loc, ascribe(pc, raw(v), tpeAnn, e)))
        case d@IDeref(pc, v, ev, tpeAnn) =>
          val e = evOf(v, ev)
          val loc = raw(v).asInstanceOf[ILoc]
          val w = mu.lookup(loc).getOrElse(throw new IRuntimeException(s"Unknown location ${loc.pprint}")).duplicate
          here(IProt(pc, w, loc.lbl, e.invref, pc.lc, tpeAnn.lab, d.tpe, pc.evr, e.invlbl))
        case IAssign(pc, v1, v2, ev1, ev2, tpeAnn, evl) =>
          val e1 = evOf(v1, ev1)
          val loc = raw(v1).asInstanceOf[ILoc]
          // the pc joined with the reference's label must flow to the label of its cell
          combine(combine((pc.evr cjoin e1.invlbl).trans(evl)).trans(flip(e1.invref.invlbl)))
          val stored = ascribe(pc, raw(v2), loc.t, combine(evOf(v2, ev2).trans(e1.invref)))
          (List(IContext(IUnit(pc, Bot()), env)), mu.extend(loc, stored))
        case IProt(pc, v, l, ev, _, lbl, tpeAnn, _, evl) =>
          here(ascribe(pc, raw(v).cjoin(l), tpeAnn.cjoin(lbl), evOf(v, ev) cjoin evl))
      }
    }

    case class Done(a: IntrinsicTerm) extends Trampoline
    case class More(a: () => Trampoline) extends Trampoline
    case class Step(s1: List[IContext], mu1: Store, s2: List[IContext], mu2: Store, redex: IntrinsicTerm,
                    t: List[IContext] => Trampoline, substitutionMode: SubstitutionModel.Value) extends Trampoline
    case class IError(s1: List[IContext], mu1: Store, error: IRuntimeException) extends Trampoline

    sealed trait Trampoline {
      def step(o: IOptions): Result = this match {
        case Done(a) => {
          // Step logs only its source configuration and holds the target in current, so the final
          // one is logged here.
          appendLatex(current) // last configuration
          Result(Left(a), configurations, latex, nstep, true)
        }
        case More(a) => {
          a().step(o)
        }
        case Step(s1, mu1, s2, mu2, _, t, substitutionMode) => {
          nstep += 1
          val iterm = reconstructITerm(s1)
          appendLatex(Configuration(IContext(iterm,s1(0).env), mu1))
          current = Configuration(IContext(reconstructITerm(s2), s2(0).env), mu2)
          // Past fromStep + stepSize, stepping stops and returns the last term with the finished
          // flag false.
          if (nstep <= fromStep + stepSize) {
            s2.map(stepFn)
            t(s2).step(o)
          } else {
            Result(Left(iterm), configurations, latex, nstep, false)
          }
        }
        case IError(s1, mu1, error) => {
          val iterm = reconstructITerm(s1)
          appendLatex(Configuration(IContext(iterm, s1(0).env), mu1))
          Result(Right(error), configurations, latex, nstep, true)
        }
      }
    }
  }
}
