/*
 * Holds one rendered judgment, listed beside a derivation-tree node.
 */
package agt

case class JudgmentSimple(judgment:String)
