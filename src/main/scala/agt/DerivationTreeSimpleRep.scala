/*
 * A derivation-tree node: its rendered conclusion, its premise subtrees and its rendered side
 * judgments.
 */
package agt

case class DerivationTreeSimpleRep(term:String, subtrees:List[DerivationTreeSimpleRep], judgments:List[JudgmentSimple])
