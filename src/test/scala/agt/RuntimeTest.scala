/*
 * Runs union-language programs through elaboration and reduction. It checks results through ?, sum
 * and reference types, failures on inconsistent use, and rejection during elaboration. It also
 * checks step windows on an endless program and what each substitution mode leaves in a returned
 * closure.
 */
package agt

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import IntrinsicSyntax._

class RuntimeTest {
  implicit val o: IOptions = IOptions()

  def run(s: String, mode: Int = 1, from: Int = 0): BaseResult =
    Runtime.Reducer(Intrinsify(Parser.parse(s).toOption.get), step = from)(SubstitutionModel(mode), o).reduce()

  def value(r: BaseResult): SimpleValue = {
    assertTrue(r.finished)
    // raw strips the final ascription, so results compare as plain values.
    Runtime.raw(r.r.fold(_.asInstanceOf[IntrinsicTerm], e => fail(e.getMessage)))
  }

  @Test def reducesThroughTheUnknownType(): Unit = {
    for (mode <- Seq(0, 1)) {
      assertEquals(INumber(3), value(run("(@x: ?. x + 1) 2", mode)))
      assertEquals(INumber(3), value(run("(1 :: ?) + 2", mode)))
    }
  }

  @Test def failsWhenAValueMeetsAnInconsistentUse(): Unit = {
    val r = run("(@x: ?. x + 1) true")
    assertTrue(r.finished)
    assertTrue(r.r.isRight)
    // Writing 5 through ? into a reference created from true fails at run time.
    assertTrue(run("(@x: ?. x := 5) (ref true)").r.isRight)
  }

  @Test def passesAValueThroughASumType(): Unit = {
    assertEquals(IBool(true), value(run("(@x: Int + Bool. x) true")))
  }

  @Test def readsAndWritesReferencesBehindTheUnknownType(): Unit = {
    assertEquals(INumber(3), value(run("(@x: Ref ?. !x) ((ref 3) :: Ref ?)")))
    val r = run("(@x: ?. x := 5) (ref 4)", 0)
    assertEquals(IUnit(), value(r))
    // The stored 5 is shown under an ascription, which comes from the check against the location's
    // type.
    assertTrue(r.configurations.last.store.startsWith("[l0 \\mapsto 5^"))
  }

  @Test def rejectsIllTypedAndUnboundTermsWhenElaborating(): Unit = {
    assertThrows(classOf[Intrinsify.ITypeError], () => Intrinsify(Parser.parse("1 + true").toOption.get))
    assertThrows(classOf[Intrinsify.VariableNotFoundException], () => Intrinsify(Parser.parse("x + 1").toOption.get))
  }

  @Test def runsAnEndlessProgramInWindowsOfSteps(): Unit = {
    // Self-application never reaches a value, so every run stops at the end of its window.
    val omega = "(@x: ?. x x) (@x: ?. x x)"
    val first = run(omega)
    assertFalse(first.finished)
    assertTrue(first.r.isLeft)
    val next = run(omega, from = first.step)
    assertFalse(next.finished)
    assertTrue(next.step > first.step)
    // The resumed run logs from the start again, so its configurations begin with the first run's.
    assertEquals(first.configurations, next.configurations.take(first.configurations.size))
  }

  @Test def showsTheEnvironmentAClosureCapturedUnderExplicitSubstitution(): Unit = {
    val program = "(@f: ? -> ?. f 1) (@x: Int. @y: Int. x + y)"
    // Explicit mode returns a closure that still holds x's binding, while implicit mode returns
    // one with 1 substituted for x.
    assertEquals("(@y. x + y)[x \u21a6 1] :: ?", run(program, 0).r.left.toOption.get.pprint)
    assertEquals("(@y. 1 + y) :: ?", run(program, 1).r.left.toOption.get.pprint)
  }
}
