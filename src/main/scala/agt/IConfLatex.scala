/*
 * Pairs a plain derivation tree with the rendered environment and store text.
 */
package agt

case class IConfLatex(tree:DerivationTreeSimpleRep, env:String, store:String)
