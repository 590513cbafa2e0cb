/*
 * Checks elaboration of security-labelled programs under a Low pc. It covers labels joined into
 * result types, the shape of the derivation tree, leaks refused statically, and ill-typed terms.
 */
package agt

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import GLSecRefSyntax._

class IntrinsifyGLsecRefTest {
  implicit val o: IOptions = IOptions()

  /**
   * toOption.get throws on a parse error, so each sample here must parse.
   */
  def elaborate(s: String): IntrinsicTerm = IntrinsifyGLsecRef(Low(), Parser.parse(s).toOption.get)

  @Test def elaboratesAnApplicationWithItsDerivationTree(): Unit = {
    val t = elaborate("(@x: Int_L. x + 1_L)_L 2_L")
    assertTrue(t.isInstanceOf[IApp])
    assertEquals(IntType(Low()), t.tpe)
    val tree = t.derivationTreeRaw
    assertTrue(tree.term.contains(t.toLatex), tree.term)
    def pcFirst(n: DerivationTreeSimpleRep): Unit = {
      // Every node's first judgment carries the pc condition, checked recursively through the
      // whole tree.
      assertTrue(n.judgments.head.judgment.contains("\\csubl"), n.judgments.head.judgment)
      n.subtrees.foreach(pcFirst)
    }
    pcFirst(tree)
    assertEquals(2, tree.subtrees.size)
    assertEquals(4, tree.judgments.size)
  }

  @Test def joinsLabelsOfOperandsAndGuards(): Unit = {
    assertEquals(IntType(High()), elaborate("1_L + 2_H").tpe)
    assertEquals(BoolType(High()), elaborate("true_L && false_H").tpe)
    assertEquals(IntType(High()), elaborate("if true_H then 1_L else 2_L").tpe)
  }

  @Test def infersWhatALambdaBodyReturnsWhenItCountsItsEffects(): Unit = {
    // Each candidate body is pasted in place of BODY, and the program must still elaborate to
    // Bool_L.
    val choose = "(@h: Bool_L ->^L_L Bool_L. (if true_L then (@x: Bool_L. BODY)_L else h) false_L)_L (@y: Bool_L. y)_L"
    for (body <- Seq("true_L", "x && true_L"))
      assertEquals(BoolType(Low()), elaborate(choose.replace("BODY", body)).tpe, body)
    assertEquals(UnitType(Low()), elaborate("(@f: Int_L ->^L_L Ref_L Int_L. (f 1_L) := 2_L)_L (@y: Int_L. ref y)_L").tpe)
  }

  @Test def findsAFlowFromHighToLowStatically(): Unit = {
    // A High argument for an Int_L parameter is refused during elaboration, but ascribing it to
    // Int_? lets elaboration accept it and moves the check to run time.
    assertThrows(classOf[Throwable], () => elaborate("(@x: Int_L. x)_L 1_H"))
    assertEquals(IntType(Low()), elaborate("(@x: Int_L. x)_L (1_H :: Int_?)").tpe)
  }

  @Test def rejectsUnboundVariablesAndIllTypedTerms(): Unit = {
    assertThrows(classOf[IntrinsifyGLsecRef.VariableNotFoundException], () => elaborate("x + 1_L"))
    assertThrows(classOf[Throwable], () => elaborate("1_L + true_L"))
  }
}
