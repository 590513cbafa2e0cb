/*
 * Checks both grammars against expected syntax trees, covering the two lambda symbols, type and
 * operator precedence, and labelled function types. It also checks that malformed text gives Left.
 */
package agt

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import Syntax.Var

class ParserTest {

  @Test def readsTheUnionSampleWithEitherLambda(): Unit = {
    import GSyntax._
    val expected = App(
      Lambda(Var("x"), RefType(IntType()), App(Lambda(Var("y"), UnitType(), Deref(Var("x"))), Assign(Var("x"), Number(10)))),
      Ref(Number(4)))
    // λ and @ must yield the same tree.
    assertEquals(Right(expected), Parser.parse("(λx: Ref Int. (λy: Unit. !x) (x := 10)) (ref 4)"))
    assertEquals(Right(expected), Parser.parse("(@x: Ref Int. (@y: Unit. !x) (x := 10)) (ref 4)"))
  }

  @Test def readsUnionTypesAndPrecedence(): Unit = {
    import GSyntax._
    assertEquals(Right(Lambda(Var("f"), FuncType(GSum(IntType(), BoolType()), FuncType(Unknown(), IntType())), Var("f"))),
      Parser.parse("@f: Int + Bool -> ? -> Int. f"))
    // Application binds tighter than +, and :: covers the whole sum.
    assertEquals(Right(Asc(Add(App(Var("f"), Var("x")), Deref(Var("y"))), Unknown())), Parser.parse("f x + !y :: ?"))
  }

  @Test def readsSecurityLabelsAndFunctionTypes(): Unit = {
    import GLSecRefSyntax._
    assertEquals(
      Right(App(Lambda(Var("r"), RefType(IntType(Unknown()), Low()),
        Ite(Asc(Bool(true, High()), BoolType(Unknown())), Assign(Var("r"), Number(1, Low())), Assign(Var("r"), Number(2, Low()))),
        Low()), Ref(Number(0, Low())))),
      Parser.parse("(@r: Ref_L Int_?. if (true_H :: Bool_?) then r := 1_L else r := 2_L)_L (ref 0_L)"))
    // && binds tighter than ||, and the latent label H precedes the function label L.
    assertEquals(Right(Asc(BoolOp(Bool(true, Low()), BoolOp(Bool(false, Bot()), UnitVal(Top()), "&&"), "||"),
        FuncType(IntType(Low()), IntType(High()), Low(), High()))),
      Parser.parse("true_L || false_Bot && unit_Top :: Int_L ->^H_L Int_H"))
  }

  @Test def reportsWhatDoesNotParse(): Unit = {
    // In order: a dangling +, empty input, && without labels, an if with no else, and a lambda
    // missing its label.
    for (s <- Seq("1 +", "", "true && false", "if 1 then 2", "(@x: Int_L. x)"))
      assertTrue(Parser.parse(s).isLeft, s)
  }
}
