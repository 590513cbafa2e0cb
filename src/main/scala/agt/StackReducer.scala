package agt

/**
 * The machine under both languages' reducers: a stack of frames (the term in focus on top, below
 * it each frame with a hole where the frame above returns, each with its environment), a store,
 * and a trampoline that logs each configuration and stops after a window of stepSize steps.
 * A language gives its values, the subterms it evaluates in place, and its reductions.
 */
abstract class StackReducer[T <: Syntax.Term with Latexable with Highlighteable, E, S](term: T, step: Int, env0: E, mu0: S)
                                (substitutionMode: SubstitutionModel.Value, options: IOptions) extends BaseReducer[T] {
  import StackReducer.Result

  implicit val o: IOptions = options
  val fromStep: Int = step
  val stepSize: Int = 50
  var nstep: Int = 0
  var configurations: List[IConfLatex] = Nil
  var latex: List[String] = Nil

  case class IContext(t: T, env: E)
  case class Configuration(c: IContext, mu: S)

  var current: Configuration = Configuration(IContext(term, env0), mu0)

  def isValue(t: T): Boolean
  // the subterms evaluated in place, in order, and the term rebuilt around new ones
  def parts(t: T): (Seq[T], Seq[T] => T)
  def hole(t: T): T
  // one reduction of the redex t: the frames that replace it and the new store
  def contract(t: T, env: E, mu: S): (List[IContext], S)
  def envLatex(env: E): String
  def storeLatex(mu: S): String

  def reduce(): BaseResult = eval(List(IContext(term, env0)), mu0).step(o)

  def appendLatex(c: Configuration): Unit = {
    configurations = configurations :+ IConfLatex(c.c.t.derivationTreeRaw, envLatex(c.c.env), storeLatex(c.mu))
    latex = latex :+ c.c.t.toLatex
  }

  // the first subterm not yet a value, and t rebuilt with another term in its place
  def split(t: T): Option[(T, T => T)] = {
    val (ts, rebuild) = parts(t)
    val i = ts.indexWhere(!isValue(_))
    if (i < 0) None else Some((ts(i), x => rebuild(ts.updated(i, x))))
  }

  // the hole of a frame is its first subterm that is not a value
  def fill(frame: T, v: T): T = split(frame).get._2(v)

  def reconstructITerm(s: List[IContext]): T = s.tail.foldLeft(s.head.t)((v, f) => fill(f.t, v))

  // a reduct is highlighted in the configuration that follows its step
  def stepFn(c: IContext): Unit = c.t.unhighlightLevel

  def eval(s: List[IContext], mu: S): Trampoline = {
    val IContext(t, env) = s.head
    if (isValue(t)) s.tail match {
      case Nil => Done(t)
      case f :: fs => More(() => eval(IContext(fill(f.t, t), f.env) :: fs, mu))
    } else split(t) match {
      case Some((sub, frame)) => More(() => eval(IContext(sub, env) :: IContext(frame(hole(t)), env) :: s.tail, mu))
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

  case class Done(a: T) extends Trampoline
  case class More(a: () => Trampoline) extends Trampoline
  case class Step(s1: List[IContext], mu1: S, s2: List[IContext], mu2: S, redex: T,
                  t: List[IContext] => Trampoline, substitutionMode: SubstitutionModel.Value) extends Trampoline
  case class IError(s1: List[IContext], mu1: S, error: IRuntimeException) extends Trampoline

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

/**
 * The values bound to variables (as an explicit substitution keeps them and a closure captures
 * them) or to locations (a store).
 */
case class Env[T <: Syntax.Term, V <: Syntax.Term with Latexable](m: Map[T, V] = Map[T, V]()) {
  def pprint: String = m.map((x, v) => s"${x.pprint} \u21a6 ${v.pprint}").mkString("[", ", ", "]")
  def toLatex(implicit o: IOptions): String = m.map((x, v) => s"${x.pprint} \\mapsto ${v.toLatex}").mkString("[", ", ", "]")
  // a variable or location is known by its name, whatever pc its occurrence carries
  def lookup(x: T): Option[V] = m.collectFirst { case (y, v) if y.pprint == x.pprint => v }
  def extend(x: T, v: V): Env[T, V] = Env(m.filter(_._1.pprint != x.pprint) + (x -> v))
}

object StackReducer {
  case class Result(r: Either[Syntax.Term, IRuntimeException], configurations: List[IConfLatex], latex: List[String],
                    step: Int, finished: Boolean) extends BaseResult

  // a failed combination of evidences ends the run
  def combine[A](e: Either[A, IRuntimeException]): A = e.fold(identity, err => throw err)
}
