/*
 * Models terms of a gradual language in which every elimination form carries evidence: a pair of
 * gradual types computed by meet through the Interior factory. Each term's companion apply derives
 * that evidence and an annotation from the subterms' types, and the case-class constructor then
 * checks the types and may throw. Terms render to LaTeX, either as plain text or as derivation
 * trees in which the subterms and Sim judgments form the premises. Highlight and box counters,
 * mixed into both terms and evidence, decide which parts get wrapped. The tree operations walk
 * these counters recursively.
 */
package agt
import agt.Intrinsify.ITypeError
import agt.Runtime.Env
import agt.Syntax.TypeError

object IntrinsicSyntax {
	import GSyntax._
	import SubstitutionModel._

	/**
	 * Evidence rendering prints only the left type.
	 */
	case class Evidence(l: GType, r: GType) extends Highlighteable with Boxeable {
		def toLatex : String = {
			val text = s"\\evidence{${l.toLatex}}"
			// The highlight wrap is applied first and the box goes around the result, so both can
			// show at once.
			val htext = if (highlight == 1) s"\\highlight{$text}" else text
			if (boxed == 1) s"\\bbox[1px,border:2px solid red]{$htext}" else htext
		}
		/**
		 * The sides are swapped here: the new left comes from dom(r) and the new right from
		 * dom(l). invcod and invref keep the original order.
		 */
		def invdom: Evidence = Evidence(dom(r), dom(l))
		def invcod: Evidence = Evidence(cod(l), cod(r))
		def invref: Evidence = Evidence(ref(l), ref(r))
		/**
		 * The IRuntimeException thrown by a failed meet is returned as Right instead of
		 * propagating, so callers must match on the Either.
		 */
		def trans(ev2:Evidence):Either[Evidence, IRuntimeException] = 
			try {
				Left(Evidence(meet(l, ev2.r), meet(l, ev2.r)))
			} catch {
				case t:IRuntimeException => Right(t)
			}
	}

	/**
	 * Groups one evidence with the term it justifies, so that a box on the evidence encloses both.
	 */
	case class EvidenceTerm(e:Evidence, t:IntrinsicTerm) {
		def toLatex(implicit o:IOptions):String = 
			// Counts are lowered before rendering so the evidence and term do not draw their own
			// box inside this outer one; both counts are raised back afterwards.
			if (e.boxed == 1) {
				e.unboxLevel
				t.unboxLevel
				val htext = 
					if (o.hideEvidences) {
						t.toLatex
					} else {
						s"${e.toLatex} ${t.toLatex}"
					}
				val text = s"\\bbox[1px,border:2px solid red]{$htext}"
				e.boxLevel
				t.boxLevel
				text
			} else if (o.hideEvidences) {
				t.toLatex
			} else {
				s"${e.toLatex} ${t.toLatex}"
			}
	}

	/**
	 * Always throws, so its type is Nothing and it fits any branch that expects a GType.
	 */
	def terror(t1: GType, t2: GType) = throw IRuntimeException(s"Cannot calculate meet between ${t1.pprint} and ${t2.pprint}")

	/**
	 * Unknown acts as identity and equal types return themselves. Sums are met side by side,
	 * functions and refs are met componentwise, and any other pair throws. For example,
	 * meet(Int->?, ?->Bool) gives Int->Bool.
	 */
	def meet(t1: GType, t2: GType): GType = {
		// meets the given type with each side of the sum, keeping the sides that succeed
		def meetSum(t: GType, sum: GSum) = {
			// Any Throwable from a side counts as that side failing, not only IRuntimeException.
			val (m1, m2) = (
				try { Some(meet(t, sum.t1)) } catch { case _: Throwable => None },
				try { Some(meet(t, sum.t2)) } catch { case _: Throwable => None })
			(m1, m2) match {
				case (None,     Some(t)) => t.normalize
				case (Some(t),     None) => t.normalize
				case (Some(t1), Some(t2)) => GSum(t1,t2).normalize
				// When both sides fail, the error names meet's own parameters t1 and t2, because
				// the patterns above do not shadow them in this branch.
				case (None,         None) => terror(t1, t2)
			}
		}
		(t1, t2) match {
			// The Unknown cases come before the sum cases, so meet(?, A+B) returns the sum whole
			// without splitting it.
			case (Unknown(), _) => t2
			case (_, Unknown()) => t1
			case (t1, t2) if t1 == t2 => t1
			case (t, s:GSum) => meetSum(t, s)
			// A sum on the left is flipped so that meetSum always gets the sum second. If both
			// types are sums, the case above splits t2.
			case (s:GSum, t) => meetSum(t, s)
			case (FuncType(t1, t2), FuncType(t3, t4)) => FuncType(meet(t1, t3), meet(t2, t4))
			case (RefType(t1), RefType(t2)) => RefType(meet(t1, t2))
			case _ => terror(t1, t2)
		}
	}

	object Interior {
		/**
		 * Both sides are the same meet. Because a failed meet throws, every factory below fails on
		 * inconsistent types before its constructor runs.
		 */
		def apply(t1: GType, t2: GType) = Evidence(meet(t1,t2),meet(t1,t2))
	}

	trait Judgment {
		def ev: Evidence 
		def t1: GType
		def t2: GType
		val op:String
		/**
		 * With hideEvidences set, the evidence and turnstile are dropped, leaving only "t1 op t2".
		 */
		def toLatex(implicit o:IOptions):String = {
			val judgment = s"${t1.toLatex} $op ${t2.toLatex}"
			if (o.hideEvidences) {
				judgment
			} else {
				s"${ev.toLatex} \\vdash $judgment"
			}
		}
	}

	case class Sim(ev: Evidence, t1: GType, t2: GType) extends Judgment {
		val op = "\\sim"
	}

	/**
	 * Intrinsic terms.
	 */

	case class ILoc(l: String, t:GType) extends SimpleValue {
		val tpe = RefType(t)
		def pprint = l.toString()
		/**
		 * Passes the stored type t rather than tpe, so the superscript shows the content type, not
		 * RefType(t).
		 */
		def toLatex(implicit o:IOptions) = attachType(pprint, t)
		def duplicate = copy()
	}

	case class INumber(v: Int) extends SimpleValue {
		val tpe = IntType()
		def pprint = v.toString()
		def toLatex(implicit o:IOptions) = attachType(pprint)
		def duplicate = copy()
	}

	case class IBool(b: Boolean) extends SimpleValue {
		val tpe = BoolType()
		def pprint = b.toString()
		/**
		 * The backslash turns true or false into a LaTeX macro name.
		 */
		def toLatex(implicit o:IOptions) = attachType(s"\\${pprint}")
		def duplicate = copy()
	}

	case class IUnit() extends SimpleValue {
		val tpe = UnitType()
		def pprint = "vunit"
		def toLatex(implicit o:IOptions) = attachType(s"\\${pprint}")
		def duplicate = copy()
	}

	case class IAdd(t1: IntrinsicTerm, t2: IntrinsicTerm, ev1: Evidence, ev2: Evidence) extends ISerious {
		// The ITypeError blames t2 only when t1's type passes the Int check; otherwise it blames
		// t1.
		if (!(t1.tpe eq t2.tpe) || !(t1.tpe eq IntType())) throw {
			if (t1.tpe eq IntType()) ITypeError(t2,t2.tpe,IntType())
			else ITypeError(t1,t1.tpe,IntType())
		}
		val tpe = IntType()
		override val subTerms = Seq(t1,t2)
		override val evidences = Seq(ev1, ev2)
		/**
		 * Each operand gets its own consistency premise against Int, paired positionally with ev1
		 * and ev2.
		 */
		override val judgments = Seq(Sim(ev1, t1.tpe, IntType()), Sim(ev2, t2.tpe, IntType()))
		def pprint = t1.pprint + " + " + t2.pprint
		def toLatex(implicit o:IOptions) = attachType(s"(${EvidenceTerm(ev1,t1).toLatex} + ${EvidenceTerm(ev2,t2).toLatex})")
	}
	object IAdd {
		def apply(t1: IntrinsicTerm, t2: IntrinsicTerm):IAdd = {
			// An operand whose type is not consistent with Int already fails here, inside meet,
			// before the constructor's check.
			val interior1 = Interior(t1.tpe, IntType())
			val interior2 = Interior(t2.tpe, IntType())
			IAdd(t1, t2, interior1, interior2)
		}
	}

	case class IIte(t1: IntrinsicTerm, t2: IntrinsicTerm, t3: IntrinsicTerm, ev1: Evidence, ev2: Evidence, ev3: Evidence) extends ISerious {
		if (!(t1.tpe eq BoolType()) || !(t2.tpe eq t3.tpe)) throw {
			if (t1.tpe eq BoolType()) ITypeError(t3,t3.tpe,t2.tpe)
			else ITypeError(this,t1.tpe,BoolType())
		}
		/**
		 * The result type is the meet of the two branch types; for example, Int and ? give Int.
		 * Because join is a def, it is recomputed on each use.
		 */
		def join = meet(t2.tpe, t3.tpe)
		val tpe = join
		override val subTerms = Seq(t1,t2,t3)
		override val evidences = Seq(ev1, ev2, ev3)
		override val judgments = Seq(Sim(ev1, t1.tpe, BoolType()), Sim(ev2, t2.tpe, join), Sim(ev3, t3.tpe, join))
		def pprint = "if " + t1.pprint + " then " + t2.pprint + " else " + t3.pprint
		def toLatex(implicit o:IOptions) = attachType(s"(\\ite{${EvidenceTerm(ev1,t1).toLatex}}{${EvidenceTerm(ev2,t2).toLatex}}{${EvidenceTerm(ev3,t3).toLatex}})")
	}
	object IIte {
		def apply(t1: IntrinsicTerm, t2: IntrinsicTerm, t3: IntrinsicTerm):IIte = {
			// The factory computes the same join so that the branch evidences target the type the
			// constructor will assign.
			val join = meet(t2.tpe, t3.tpe)
			val interior1 = Interior(t1.tpe,BoolType())
			val interior2 = Interior(t2.tpe,join)
			val interior3 = Interior(t3.tpe,join)
			IIte(t1, t2, t3, interior1, interior2, interior3)
		}
	}	

	/**
	 * A variable has no subterms, so derivation trees render it as a leaf.
	 */
	case class IVar(x: String, tpe:GType) extends ISerious {
		def pprint = x.toString()
		def toLatex(implicit o:IOptions) = attachType(pprint)
	}

	case class IApp(t1: IntrinsicTerm, t2: IntrinsicTerm, ev1: Evidence, ev2:Evidence, tpeAnn:GType) extends ISerious {
		val tpe = {
			// The result is the annotation's codomain, and the argument's type must be dom(tpeAnn)
			// or construction throws ITypeError.
			val d = dom(tpeAnn)
			val c = cod(tpeAnn)
			if (!(d eq t2.tpe)) throw ITypeError(this,t2.tpe,d) 
			c
		}
		override val subTerms = Seq(t1,t2)
		override val evidences = Seq(ev1, ev2)
		override val judgments = Seq(Sim(ev1, t1.tpe, tpeAnn), Sim(ev2, t2.tpe, dom(tpeAnn)))
		def pprint = s"${t1.pprint} ${t2.pprint}"
		/**
		 * Unless hideTypes is set, the function annotation is printed as a superscripted @ between
		 * the function and the argument.
		 */
		def toLatex(implicit o:IOptions) = attachType(s"(${EvidenceTerm(ev1,t1).toLatex}${if (o.hideTypes) "" else s" @^{${tpeAnn.toLatex}} "}${EvidenceTerm(ev2,t2).toLatex})")
	}
	object IApp {
		def apply(t1: IntrinsicTerm, t2: IntrinsicTerm):IApp = {
			// The annotation is rebuilt from t1's own dom and cod, and ev1 relates t1.tpe to that
			// function type.
			val funtype = FuncType(dom(t1.tpe), cod(t1.tpe))
			val interior1 = Interior(t1.tpe, funtype)
			val interior2 = Interior(t2.tpe, dom(funtype))
			IApp(t1, t2, interior1, interior2, funtype)	
		}
	}

	/**
	 * A lambda records no judgments or evidences; its only premise is the body.
	 */
	case class ILambda(x: IVar, t: IntrinsicTerm) extends ISerious {
		val tpe = FuncType(x.tpe, t.tpe)
		override val subTerms = Seq(t)
		def pprint = s"(${Syntax.lambdaS}${x.pprint}. ${t.pprint})"
		def toLatex(implicit o:IOptions) = attachType(s"(\\lambda ${x.toLatex}. ${t.toLatex})")
	}

	/**
	 * substitutionMode sits in a second parameter list, so it is left out of equality, hashing and
	 * pattern extraction, and copy needs it passed explicitly, as duplicate does.
	 */
	case class IClosure(x: IVar, t: IntrinsicTerm, env: Env[IVar])(substitutionMode:SubstitutionModel.Value) extends SimpleValue {
		val tpe = FuncType(x.tpe, t.tpe)
		override val subTerms = Seq(t)
		def pprint = {
			val builder = s"(${Syntax.lambdaS}${x.pprint}. ${t.pprint})"
			// The environment is appended only under Explicit substitution.
			builder +(if (substitutionMode == Explicit) env.pprint else "")
		}
		def toLatex(implicit o:IOptions) = {
			val builder = s"(\\lambda ${x.toLatex}. ${t.toLatex})"
			attachType(builder +(if (substitutionMode == Explicit) env.toLatex else ""))
		}
		def duplicate = copy()(substitutionMode)
	}

	/**
	 * An ascription is both a serious term and a value. Its type is the ascribed t, and ev relates
	 * e.tpe to t.
	 */
	case class IAsc(e: IntrinsicTerm, t: GType, ev:Evidence) extends ISerious with IValue {
		val tpe = t
		override val subTerms = Seq(e)
		override val judgments = Seq(Sim(ev, e.tpe, t))
		override val evidences = Seq(ev)
		def pprint = s"${e.pprint} :: ${t.pprint}"
		def toLatex(implicit o:IOptions) = attachType(s"(${EvidenceTerm(ev,e).toLatex} :: ${t.toLatex})")
		def duplicate = copy()
	}
	object IAsc {
		def apply(e: IntrinsicTerm, t: GType):IAsc = {
				val interior = Interior(e.tpe, t)
				IAsc(e,t,interior)
		}
	}

	case class IRef(t: IntrinsicTerm, ev: Evidence, tpeAnn:GType) extends ISerious {
		val tpe = RefType(t.tpe)
		override val subTerms = Seq(t)
		override val evidences = Seq(ev)
		override val judgments = Seq(Sim(ev, t.tpe, tpeAnn))
		def pprint = s"ref ${t.pprint}"
		/**
		 * The evidence and term are printed separately rather than through EvidenceTerm, so a
		 * boxed evidence draws its own box without enclosing the term.
		 */
		def toLatex(implicit o:IOptions) = attachType(s"(\\reff^{${tpeAnn.toLatex}} ${ev.toLatex} ${t.toLatex})")
	}

	object IRef {
		def apply(t: IntrinsicTerm):IRef = {
			// The evidence and annotation both come from t's own type, so the sides of the
			// judgment coincide.
			val interior = Interior(t.tpe, t.tpe)
			IRef(t, interior, t.tpe)
		}
	}

	case class IDeref(t: IntrinsicTerm, ev: Evidence, tpeAnn:GType) extends ISerious {
		/**
		 * The referenced type is returned only when the annotation is a RefType that is the same
		 * object as t.tpe, which the factory guarantees by passing t.tpe itself. An Unknown
		 * annotation gives Unknown, and anything else throws TypeError.
		 */
		val tpe = tpeAnn match {
			case RefType(t2) if t.tpe eq tpeAnn => t2
			case Unknown() => Unknown()
			case _ => throw TypeError(s"Error in ${pprint}: expected Ref type, found ${t.tpe.pprint}.")
		}
		override val subTerms = Seq(t)
		override val evidences = Seq(ev)
		override val judgments = Seq(Sim(ev, t.tpe, tpeAnn))
		def pprint = s"!${t.pprint}"
		def toLatex(implicit o:IOptions) = attachType(s"(!^{${tpeAnn.toLatex}}${ev.toLatex} ${t.toLatex})")
	}

	object IDeref {
		def apply(t: IntrinsicTerm):IDeref = {
			val interior = Interior(t.tpe, t.tpe)
			IDeref(t, interior, t.tpe)
		}
	}

	case class IAssign(t1: IntrinsicTerm, t2: IntrinsicTerm, ev1: Evidence, ev2: Evidence, tpeAnn:GType) extends ISerious {
		/**
		 * The target may have a Ref, Unknown or hole type, and the result is Unit in each of these
		 * cases.
		 */
		val tpe = t1.tpe match {
			case RefType(_) => UnitType()
			case Unknown() => UnitType()
			case HoleType() => UnitType()
			case _ => throw TypeError(s"Error in ${pprint}: expected Ref type, found ${t1.tpe.pprint}.")
		}
		override val subTerms = Seq(t1,t2)
		override val evidences = Seq(ev1, ev2)
		/**
		 * The value is judged against ref(tpeAnn), which the factory also uses for ev2.
		 */
		override val judgments = Seq(Sim(ev1, t1.tpe, tpeAnn), Sim(ev2, t2.tpe, ref(tpeAnn)))
		def pprint = s"${t1.pprint}:=${t2.pprint}"
		def toLatex(implicit o:IOptions) = attachType(s"(${ev1.toLatex} ${t1.toLatex}:=${ev2.toLatex} ${t2.toLatex})")
	}
	object IAssign {
		def apply(t1: IntrinsicTerm, t2: IntrinsicTerm):IAssign = {
			val interior1 = Interior(t1.tpe, t1.tpe)
			val interior2 = Interior(t2.tpe, ref(t1.tpe))
			IAssign(t1,t2,interior1, interior2, t1.tpe)
		}
	}

	trait IntrinsicTerm extends Syntax.Term with Highlighteable with Boxeable with Latexable {
		def tpe: GType
		val subTerms: Seq[IntrinsicTerm] = Nil
		val judgments: Seq[Judgment] = Nil
		val evidences: Seq[Evidence] = Nil
		/**
		 * The tpe default lets a term show a type other than its own, as ILoc does. Highlight is
		 * applied before the box, the same order as in Evidence.
		 */
		def attachType(s: String, tpe: GType = this.tpe)(implicit o:IOptions) = {
			val tpeLatex = s"\\class{itype}{\\highlightType{${tpe.toLatex}}}"
			val text = if (o.hideTypes) s else s"$s^{$tpeLatex}"
			val htext = if (highlight == 1) s"\\highlight{$text}" else text
			if (boxed == 1) s"\\bbox[1px,border:2px solid red]{$htext}" else htext
		}
		def inTermT(s:String)  = s"$s \\in \\TermT{${tpe.toLatex}}"
		/**
		 * A term without subterms becomes a bare axiom line, and its judgments are not printed
		 * here, unlike in the derivationTreeRaw leaf.
		 */
		def derivationTree(implicit o:IOptions):String = {
			if (subTerms == Nil) {
				inTermT(toLatex)
			} else {
				infer
			}
		}
		/**
		 * Subterm trees come first, followed by the judgments, all joined by " &\n". IAdd, for
		 * example, yields two subtree premises and then two Sim lines.
		 */
		def infer(implicit o:IOptions):String = {
			val js =
				if (judgments.size > 0) {
					" &\n" + judgments.map(j => j.toLatex).mkString(" &\n ")
				} else {
					""
				}
			val premises = subTerms.map(t => t.derivationTree).mkString(" &\n ") + js
			val conclusion = inTermT(toLatex)
			s"\\inference{\n${premises}\n}{\n${conclusion}\n}"
		} 
		def judgmentsSimple(implicit o:IOptions):List[JudgmentSimple] = judgments.map(j => JudgmentSimple(j.toLatex)).toList
		def derivationTreeRaw(implicit o:IOptions):DerivationTreeSimpleRep = {
			if (subTerms == Nil) {
				DerivationTreeSimpleRep(inTermT(toLatex),Nil,judgmentsSimple)
			} else {
				inferRaw
			}
		}
		/**
		 * This builds the same tree as infer but as nested nodes, with the judgments attached to
		 * each node rather than listed as premises.
		 */
		def inferRaw(implicit o:IOptions):DerivationTreeSimpleRep = {
			val premises = subTerms.map(t => t.derivationTreeRaw).toList
			val conclusion = inTermT(toLatex)
			DerivationTreeSimpleRep(conclusion, premises, judgmentsSimple)
		}
		/**
		 * One call on the root lowers the highlight step across the whole tree, including every
		 * nested evidence.
		 */
		override def unhighlightLevel: Unit = {
			highlight = highlight - 1
			subTerms.map { x => x.unhighlightLevel }
			evidences.map { x => x.unhighlightLevel }
		}
		/**
		 * The counter of this term floors at zero, and the step is then pushed to every subterm
		 * and evidence.
		 */
		override def unboxLevel: Unit = {
			if (boxed > 0) {
				boxed = boxed - 1
			} 
			subTerms.map { x => x.unboxLevel }
			evidences.map { x => x.unboxLevel }
		}
		/**
		 * Raises the counters of this term and of every nested term and evidence by one. Counters
		 * that the unbox step left at zero end up at one rather than where they started.
		 */
		override def boxLevel: Unit = {
			boxed = boxed + 1
			subTerms.map { x => x.boxLevel }
			evidences.map { x => x.boxLevel }
		}
	}
	trait IValue extends IntrinsicTerm {
		/**
		 * Returns a fresh copy of the value.
		 */
		def duplicate:IValue
	}
	trait SimpleValue extends IValue
	trait ISerious extends IntrinsicTerm
	/**
	 * A placeholder term of HoleType. It renders as [] regardless of options and never draws a
	 * highlight, box or type superscript.
	 */
	case class IHole() extends IntrinsicTerm {
		val tpe = HoleType() 
		def pprint = "[]"
		def toLatex(implicit o:IOptions) = "[]"
	}
}
