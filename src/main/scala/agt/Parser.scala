/*
 * Turns program text into either an error message with its position or a syntax tree, using one of
 * two grammar objects. Grammar fixes the shared operator layers and leaves literals, lambdas,
 * types and tree constructors to Union and Security. Each of those two grammars builds terms only
 * of its own syntax, so a program is read entirely in one language or rejected.
 */
package agt

import scala.util.parsing.combinator.RegexParsers

import Syntax.{Term, Var}

/**
 * Reads a program of either language. A program that contains `_` (security labels are written as
 * suffixes) is read by the security grammar into GLSecRefSyntax terms, any other by the union
 * grammar into GSyntax terms. Binding, loosest first: lambda body and if (extend right), `:=`,
 * `::`, `||`, `&&`, `+`, application, prefix `!` and `ref`, atoms.
 */
object Parser {

  def parse(s: String): Either[String, Term] = if (s.contains("_")) Security.read(s) else Union.read(s)

  /** The term layers both languages share; each gives its literals, lambdas, types and terms. */
  abstract class Grammar extends RegexParsers {
    type T
    /**
     * Words in this set are refused by ident, so "if" or "true" can never be read as a variable.
     */
    val keywords = Set("if", "then", "else", "true", "false", "ref", "unit")

    def lambdaSym: Parser[String] = "λ" | Syntax.lambdaS
    def ident: Parser[Var] = """[a-zA-Z][a-zA-Z0-9]*""".r ^? ({ case x if !keywords(x) => Var(x) }, x => s"keyword $x")

    def literal: Parser[Term]
    def lambda: Parser[Term]
    def tpe: Parser[T]
    def ite(c: Term, t: Term, e: Term): Term
    def assign(t1: Term, t2: Term): Term
    def asc(t: Term, tp: T): Term
    def andOp: Parser[(Term, Term) => Term]
    def orOp: Parser[(Term, Term) => Term]
    def add(t1: Term, t2: Term): Term
    def app(t1: Term, t2: Term): Term
    def ref(t: Term): Term
    def deref(t: Term): Term

    /**
     * Only one := is taken: in "a := b := c" the second one is left unread, and parseAll then
     * rejects the text.
     */
    def term: Parser[Term] = opt1 ~ opt(":=" ~> opt1) ^^ { case t1 ~ t2 => t2.fold(t1)(assign(t1, _)) }
    /**
     * Ascriptions stack to the left, so "t :: A :: B" gives Asc(Asc(t, A), B), and they cover the
     * whole or-expression: "f x + !y :: ?" ascribes the sum.
     */
    def opt1: Parser[Term] = or ~ rep("::" ~> tpe) ^^ { case t ~ ts => ts.foldLeft(t)(asc) }
    def or: Parser[Term] = chainl1(and, orOp)
    def and: Parser[Term] = chainl1(sum, andOp)
    def sum: Parser[Term] = chainl1(application, "+" ^^^ add)
    /**
     * Juxtaposed prefixes fold to the left, so "f x y" gives App(App(f, x), y).
     */
    def application: Parser[Term] = rep1(prefix) ^^ (_.reduceLeft(app))
    def prefix: Parser[Term] = "!" ~> prefix ^^ deref | "ref" ~> prefix ^^ ref | atom
    def atom: Parser[Term] =
      // Literals are tried before ident, so true and false become Bool; the if alternative comes
      // after ident, which fails rather than matches on the keyword.
      literal | lambda | ident |
      ("if" ~> term) ~ ("then" ~> term) ~ ("else" ~> term) ^^ { case c ~ t ~ e => ite(c, t, e) } |
      "(" ~> term <~ ")"

    def read(s: String): Either[String, Term] = parseAll(term, s) match {
      case Success(t, _) => Right(t)
      // parseAll demands the whole input, so leftover text such as the dangling + in "1 +" is
      // reported with the line and column where reading stopped.
      case f: NoSuccess => Left(s"${f.msg} at line ${f.next.pos.line}, column ${f.next.pos.column}")
    }
  }

  object Union extends Grammar {
    import GSyntax._
    type T = GType

    def literal: Parser[Term] = """\d+""".r ^^ (n => Number(n.toInt)) | "true" ^^^ Bool(true) | "false" ^^^ Bool(false)
    def lambda: Parser[Term] = (lambdaSym ~> ident) ~ (":" ~> tpe) ~ ("." ~> term) ^^ { case x ~ t ~ b => Lambda(x, t, b) }
    /**
     * The arrow recurses on the right and sums sit below it: "Int + Bool -> ? -> Int" gives
     * FuncType(GSum(Int, Bool), FuncType(?, Int)).
     */
    def tpe: Parser[GType] = sumType ~ opt("->" ~> tpe) ^^ { case t1 ~ t2 => t2.fold(t1)(FuncType(t1, _)) }
    def sumType: Parser[GType] = chainl1(tatom, "+" ^^^ GSum.apply)
    def tatom: Parser[GType] =
      "Int" ^^^ IntType() | "Bool" ^^^ BoolType() | "Unit" ^^^ UnitType() | "?" ^^^ Unknown() |
      "Ref" ~> tatom ^^ RefType.apply | "(" ~> tpe <~ ")"

    def ite(c: Term, t: Term, e: Term) = Ite(c, t, e)
    def assign(t1: Term, t2: Term) = Assign(t1, t2)
    def asc(t: Term, tp: GType) = Asc(t, tp)
    /**
     * A parser that always fails makes chainl1 stop after the first operand, so "true && false"
     * leaves && unread and is rejected.
     */
    def andOp = failure("&& needs security labels")
    def orOp = failure("|| needs security labels")
    def add(t1: Term, t2: Term) = Add(t1, t2)
    def app(t1: Term, t2: Term) = App(t1, t2)
    def ref(t: Term) = Ref(t)
    def deref(t: Term) = Deref(t)
  }

  object Security extends Grammar {
    import GLSecRefSyntax._
    type T = GType

    def labelName: Parser[GLabel] = "L" ^^^ Low() | "H" ^^^ High() | "Bot" ^^^ Bot() | "Top" ^^^ Top() | "?" ^^^ Unknown()
    def label: Parser[GLabel] = "_" ~> labelName
    def literal: Parser[Term] =
      """\d+""".r ~ label ^^ { case n ~ l => Number(n.toInt, l) } | "true" ~> label ^^ (Bool(true, _)) |
      "false" ~> label ^^ (Bool(false, _)) | "unit" ~> label ^^ UnitVal.apply
    def lambda: Parser[Term] = ("(" ~> lambdaSym ~> ident) ~ (":" ~> tpe) ~ ("." ~> term) ~ (")" ~> label) ^^ {
      case x ~ t ~ b ~ l => Lambda(x, t, b, l)
    }
    // T1 ->^LAT_LBL T2, as EFuncType prints it: the latent label, then the function's label
    def tpe: Parser[GType] = tatom ~ opt(("->" ~ "^") ~> labelName ~ label ~ tpe) ^^ {
      case t1 ~ None => t1
      // The label straight after "->^" is the latent one: "Int_L ->^H_L Int_H" gives
      // FuncType(Int_L, Int_H, L, H).
      case t1 ~ Some(lat ~ lbl ~ t2) => FuncType(t1, t2, lbl, lat)
    }
    /**
     * Every base type needs its label suffix, and a Ref's label comes before its referent: "Ref_L
     * Int_?" gives RefType(IntType(Unknown), Low).
     */
    def tatom: Parser[GType] =
      "Int" ~> label ^^ IntType.apply | "Bool" ~> label ^^ BoolType.apply | "Unit" ~> label ^^ UnitType.apply |
      ("Ref" ~> label) ~ tatom ^^ { case l ~ t => RefType(t, l) } | "(" ~> tpe <~ ")"

    def ite(c: Term, t: Term, e: Term) = Ite(c, t, e)
    def assign(t1: Term, t2: Term) = Assign(t1, t2)
    def asc(t: Term, tp: GType) = Asc(t, tp)
    def andOp = "&&" ^^^ ((t1: Term, t2: Term) => BoolOp(t1, t2, "&&"))
    /**
     * || sits above && in Grammar, so "a || b && c" gives BoolOp(a, BoolOp(b, c, "&&"), "||").
     */
    def orOp = "||" ^^^ ((t1: Term, t2: Term) => BoolOp(t1, t2, "||"))
    def add(t1: Term, t2: Term) = Add(t1, t2)
    def app(t1: Term, t2: Term) = App(t1, t2)
    def ref(t: Term) = Ref(t)
    def deref(t: Term) = Deref(t)
  }
}
