/*
 * Parses one fixed term, converts it with Intrinsify, reduces it with Runtime.Reducer and writes
 * the steps as a landscape LaTeX document to out.tex. main only supplies the term. toLatex runs
 * the three stages in that order, and a parse failure prints a message and writes no file.
 */
import java.io._

import agt.Runtime
import agt.{Parser, Intrinsify}

object Main {

  def main(args: Array[String]): Unit = {
    val s ="(λx: Ref Int. (λy: Unit. !x) (x := 10)) (ref 4)"
    toLatex(s)
  }

  def toLatex(s: String) = {
    Parser.parse(s) match {
      case Right(b) =>
        val intrinsic = Intrinsify(b);
        val t = Runtime.Reducer(intrinsic)
        val r = t.reduce();
        // Each entry of r.latex becomes its own flalign* block, because the mkString separator
        // closes one block and opens the next with an arrow. So List(a, b) gives one block holding
        // "\hspace{1.6em} & a&" and then one holding "--> & b&". An empty list leaves a single
        // block with only the indent.
        val out = "\\begin{flalign*}\n " + "\\hspace{1.6em} & " +
        r.latex.mkString("& \n \\end{flalign*} \n \\begin{flalign*}\n --> & ") + "& \n \\end{flalign*}"
        val latex =
          """\documentclass[legalpaper,12pt]{article}
                      \usepackage{amsmath}
                      \usepackage{pdflscape}
                      \usepackage{semantic}
                      \usepackage{lscape}
                      \usepackage{color}

      \newcommand{\Int}{\mathsf{Int}}
      \newcommand{\Boolean}{\mathsf{Bool}}
      \newcommand{\Unit}{\mathsf{Unit}}
      \newcommand{\highlight}[1]{\textcolor{blue}{#1}}
      \newcommand{\unit}{\mathsf{unit}}
      \newcommand{\true}{\mathsf{true}}
      \newcommand{\false}{\mathsf{false}}
      \newcommand{\reff}{\mathsf{ref}}
      \newcommand{\Ref}[1]{\mathsf{Ref}~#1}
      \newcommand{\ite}[3]{\mathsf{if} ~#1~ \mathsf{then} ~#2 ~\mathsf{else}~ #3}
      \newcommand{\TermT}[1]{\oblset{Term}_{#1}}
      \newcommand{\oblset}[1]{\textsc{#1}}
      \begin{document}

      \begin{landscape}
      \begin{small}
      """ + out + """
      \end{small}
      \end{landscape}
      \end{document}
                 """

        // The anonymous PrintWriter subclass writes and closes in its constructor body. It
        // replaces any out.tex in the working directory.
        new PrintWriter("out.tex") {
          write(latex); close
        }

      case Left(x) => println("Parse Error")

    }
  }
}
