/*
 * Renders typed intrinsic terms as LaTeX, both as formatted text and as derivation trees. Each
 * node's conclusion is the term's LaTeX, stated as a member of its type and prefixed by the pc
 * triple. Premises come from rendering each subterm recursively, followed by the node's own
 * judgments. The mutable highlight and box levels change recursively across subterms and
 * evidences.
 */
package agt

import IntrinsicSyntaxGLSecRef._
import GLSecRefSyntax._

trait IntrinsicTerm extends Syntax.Term with Highlighteable with Boxeable with Latexable {
  val tpe: GType
  val pc: IPc
  val lat: GLabel
  val evidences: Seq[Evidence] = Nil

  def toLatex(implicit o: IOptions): String


  def attachPc(s: String) : String =
    "\\langle\\style{color:orange}{" +
    pc.evr.toLatex + ", " + pc.lr.toLatex + ", " +
    s"{\\style{color:green}{${pc.lc.toLatex}}}" +
    "}\\rangle" +
    "\\triangleright " + s

   // Wrapping order: type superscript (unless hideTypes), then a highlight when highlight equals
   // exactly 1, then a red box when boxed equals exactly 1, so the box surrounds the highlight.
   def attachType(s: String, tpe: GType = tpe)(implicit o: IOptions): String = {
     val tpeLatex = s"\\class{itype}{\\highlightType{${tpe.toLatex}}}"
    val text = if (o.hideTypes) { s } else { s"${s}^{$tpeLatex}" }
    val htext = if (highlight == 1) { "\\highlight{" + text +  "}" } else { text }
    if (boxed == 1) { "\\bbox[1px,border:2px solid red]{" + htext + "}" } else { htext }
  }

  def inTermT(s: String) : String = attachPc(s + " \\in \\TermT{" + tpe.toLatex + "}")

  val subTerms: Seq[IntrinsicTerm] = Nil

  val judgments: Seq[CJudgment] = Nil

  /**
   * A term with no subterms yields a bare conclusion with no inference bar, so its judgments are
   * not drawn here.
   */
  def derivationTree(implicit o: IOptions): String = {
    if (subTerms.isEmpty) {
      inTermT(toLatex(o))
    } else {
      infer(o)
    }
  }

  def infer(implicit o: IOptions) : String = {
    def premise(t: IntrinsicTerm) =
      t.derivationTree(o)
    // Subterm premises come before judgment premises, separated by " & ".
    val premises = (subTerms.map(premise(_)) ++
      judgments.map(j => j.toLatex)).mkString(" & ")
    s"\\inference{$premises}{${inTermT(toLatex(o))}}"
  }

  def judgmentsSimple: List[JudgmentSimple] = {
    // The pc-triple CLeq always comes first, so even leaf terms carry one judgment.
    JudgmentSimple(CLeq(pc.evr, pc.lr, pc.lc).toLatex) :: 
    judgments.map(j => j.judgmentSimpleOf).toList
  }

  def derivationTreeRaw(implicit o: IOptions): DerivationTreeSimpleRep = {
    if (subTerms.isEmpty) {
      DerivationTreeSimpleRep(inTermT(toLatex(o)), List(), judgmentsSimple)
    } else {
      inferRaw(o)
    }
  }

  def inferRaw(implicit o: IOptions) : DerivationTreeSimpleRep = {
    def subTerm(t: IntrinsicTerm) = t.derivationTreeRaw(o)
    val premises = subTerms.map(subTerm(_)).toList
    DerivationTreeSimpleRep(
      inTermT(toLatex(o)),
      premises,
      judgmentsSimple
    )
  }

  override def unhighlightLevel: Unit = {
    highlight = highlight - 1
    subTerms.map(_.unhighlightLevel)
    evidences.map(_.unhighlightLevel)
  }

  override def unboxLevel: Unit = {
    // The count stays at zero or above, so extra unbox calls have no effect.
    if (boxed > 0) {
      boxed = boxed - 1
    }
    subTerms.map(_.unboxLevel)
    evidences.map(_.unboxLevel)
  }

  override def boxLevel: Unit = {
    boxed = boxed + 1
    subTerms.map(_.boxLevel)
    evidences.map(_.boxLevel)
  }

}
