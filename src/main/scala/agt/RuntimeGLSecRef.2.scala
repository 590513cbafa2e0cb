package agt

object RuntimeGLSecRef {
  class Reducer {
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
