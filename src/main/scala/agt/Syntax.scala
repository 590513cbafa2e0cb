/*
 * Shared foundations for both syntaxes: printable terms and types, variables, holes, the TypeError
 * thrown by type operations, and printing symbols.
 */
package agt

object Syntax {
  // special characters...
  val lambdaS = "@"
  val andS    = "\u2227"
  val orS     = "\u2228"

  trait Printeable {
    def pprint: String
  }

  // ::::::::::::
  // :: Syntax ::
  // ::::::::::::

  // :: Terms ::
  trait Term extends Printeable

  case class    Var(x: String) extends Term { def pprint: String = x.toString }

  case class   Hole()          extends Term { def pprint: String = "[]" }

  trait Type extends Printeable {
    def toLatex: String
  }

  class TypeError(s: String = "Type Error") extends Error(s)
}
