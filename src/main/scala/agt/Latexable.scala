/*
 * Rendering contract: a term's LaTeX text plus its derivation tree, either as text or as
 * structured nodes.
 */
package agt

trait Latexable {
	def toLatex(implicit o:IOptions):String

	def derivationTree(implicit o:IOptions):String
	def derivationTreeRaw(implicit o:IOptions):DerivationTreeSimpleRep

	def infer(implicit o:IOptions):String
}
