/*
 * Runs labelled programs end to end, from parsing and elaboration under a Low pc through
 * reduction. It checks values and their labelled types, the logged environments and store, and
 * leaks caught at run time. It also checks resuming a long run in windows of steps.
 */
package agt

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import GLSecRefSyntax._

class RuntimeGLSecRefTest {
  implicit val o: IOptions = IOptions()

  def run(s: String, mode: Int = 1, from: Int = 0): BaseResult =
    // Mode 0 is the explicit-substitution model and 1 the implicit one, as the environment checks
    // below show; from is the first step of the logging window.
    RuntimeGLSecRef.Reducer(IntrinsifyGLsecRef(Low(), Parser.parse(s).toOption.get), step = from)(SubstitutionModel(mode), o).reduce()

  def value(r: BaseResult): IntrinsicTerm = {
    assertTrue(r.finished)
    r.r.fold(_.asInstanceOf[IntrinsicTerm], e => fail(e.getMessage))
  }

  @Test def addsAndJoinsTheLabels(): Unit = {
    val v = value(run("1_L + 2_H"))
    assertEquals("3", v.pprint)
    assertEquals(IntType(High()), v.tpe)
  }

  @Test def appliesAFunctionInBothSubstitutionModes(): Unit = {
    for (mode <- Seq(0, 1)) {
      val v = value(run("(@x: Int_L. x + 1_L)_L 2_L", mode))
      assertEquals("3", v.pprint)
      assertEquals(IntType(Low()), v.tpe)
    }
    // Explicit mode logs x's binding in the environment, while implicit mode substitutes, so every
    // environment stays empty.
    assertTrue(run("(@x: Int_L. x + 1_L)_L 2_L", 0).configurations.exists(_.env.startsWith("[x \\mapsto 2")))
    assertTrue(run("(@x: Int_L. x + 1_L)_L 2_L", 1).configurations.forall(_.env == "[]"))
  }

  @Test def callsAFunctionParameterWithinItsLatentLabel(): Unit = {
    val p = "(@f: Int_L ->^L_L Int_L. f 1_L)_L (@y: Int_L. y)_L"
    // The pc is blanked before comparing, so only the number and its label count.
    assertEquals(INumber(null, 1, Low()), value(run(p)).asInstanceOf[INumber].copy(pc = null))
    assertTrue(IntrinsifyGLsecRef(Low(), Parser.parse(p).toOption.get).toLatex
      .contains("\\langle(\\Int_{\\textsf{L}} \\overset{\\textsf{L}}{\\rightarrow}_{\\textsf{L}} \\Int_{\\textsf{L}}) \\overset"))
  }

  @Test def raisesTheResultOfABranchToTheGuardsLabel(): Unit = {
    assertEquals(INumber(null, 1, High()), value(run("if true_H then 1_L else 2_L")).asInstanceOf[INumber].copy(pc = null))
  }

  @Test def allocatesAndReadsAReference(): Unit = {
    val r = run("(@r: Ref_L Int_L. !r)_L (ref 5_L)")
    assertEquals("5", value(r).pprint)
    val store = r.configurations.last.store
    // Exactly one location is allocated, and it is named l0.
    assertEquals(1, "\\\\mapsto".r.findAllIn(store).size, store)
    assertTrue(store.startsWith("[l0 \\mapsto 5_"), store)
  }

  @Test def catchesAFlowFromHighToLowAtRunTime(): Unit = {
    val r = run("(@x: Int_L. x)_L (1_H :: Int_?)")
    assertTrue(r.finished)
    assertTrue(r.r.isRight)
  }

  @Test def catchesAnImplicitFlowThroughAReference(): Unit = {
    val program = "(@r: Ref_L Int_?. if (true_H :: Bool_?) then r := 1_L else r := 2_L)_L (ref 0_L)"
    for (mode <- Seq(0, 1)) {
      // A High guard makes the assignment to a Low reference fail at run time, while a Low guard
      // lets the first branch store 1.
      assertTrue(run(program, mode).r.isRight)
      val r = run(program.replace("true_H", "true_L"), mode)
      assertEquals(UnitType(Unknown()), value(r).tpe)
      assertTrue(r.configurations.last.store.startsWith("[l0 \\mapsto 1_"))
    }
  }

  @Test def runsALongProgramInWindowsOfSteps(): Unit = {
    // Sixty ones give 59 additions, more than the 50-step window, so the first run stops
    // unfinished after step 51 with 51 logged configurations.
    val program = Seq.fill(60)("1_L").mkString(" + ")
    val first = run(program)
    assertFalse(first.finished)
    assertEquals(first.step, first.configurations.size)
    val later = run(program, from = 10)
    // A rerun from step 10 logs again from the start, so its configurations from index 10 on match
    // the first run's.
    assertEquals(first.configurations.drop(10), later.configurations.slice(10, first.configurations.size))
    // Starting at step 51 widens the window to 101 steps, enough to finish with 60.
    val rest = run(program, from = first.step)
    assertEquals("60", value(rest).pprint)
    assertTrue(rest.configurations.size > first.step)
  }
}
